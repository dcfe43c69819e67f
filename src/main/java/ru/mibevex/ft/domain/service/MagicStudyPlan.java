/*
 * Rules for raising a magic position node along a level ladder. `ladder` pulls rows from a Steps
 * source starting at level 1, and the other methods index that list so level n is element n - 1.
 * `price` and `refusal` both look at the row for level + 1. `refusal` checks in fixed order: node
 * present, node unlocked, a next row exists, hero level for that row, level cap for the hero's
 * level, then silver.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.entity.MagicPositionNode;
import ru.mibevex.ft.domain.entity.MagicPositionStep;

public final class MagicStudyPlan {
    public enum Refusal {
        NONE, NO_NODE, LOCKED, MAX_LEVEL, HERO_LEVEL, LEVEL_LIMIT, NO_SILVER
    }

    private MagicStudyPlan() {}

    public interface Steps {
        MagicPositionStep step(int level);
    }

    public static List<MagicPositionStep> ladder(Steps source) {
        if (source == null) return Collections.emptyList();
        List<MagicPositionStep> ladder = new ArrayList<MagicPositionStep>();
        // The source must eventually return null or this loop never ends. The first missing level
        // ends the ladder, so rows after a gap are never read.
        for (int level = 1; ; level++) {
            MagicPositionStep step = source.step(level);
            if (step == null) break;
            ladder.add(step);
        }
        return ladder;
    }

    public static MagicPositionStep limitRow(List<MagicPositionStep> ladder, int age) {
        MagicPositionStep limit = null;
        if (ladder == null) return null;
        for (int i = 0; i < ladder.size(); i++) {
            MagicPositionStep row = ladder.get(i);
            // Picks the row with the highest actorLevel not above age; >= lets later rows win
            // ties. With actorLevels 1, 10, 10, 20 and age 15 the result is index 2. A null row in
            // the list would throw.
            if (row.actorLevel() <= age && (limit == null || row.actorLevel() >= limit.actorLevel())) {
                limit = row;
            }
        }
        return limit;
    }

    public static MagicPositionStep step(List<MagicPositionStep> ladder, int level) {
        // Levels below 1 or past the ladder's end give null.
        return ladder == null || level < 1 || level > ladder.size() ? null : ladder.get(level - 1);
    }

    public static int gain(MagicPositionNode node, MagicPositionStep step) {
        if (node == null || step == null) return 0;
        // position -1 means the node raises every stat
        return node.position() == -1
                ? step.all()
                : step.valueOf(node.position());
    }

    public static int price(List<MagicPositionStep> ladder, int level) {
        // The cost of going from level to level + 1 is the next row's cost. At the top of the
        // ladder the price is 0.
        MagicPositionStep next = step(ladder, level + 1);
        return next == null ? 0 : next.cost();
    }

    public static boolean open(MagicPositionNode node, int heroLevel) {
        return node != null && heroLevel >= node.openLevel();
    }

    public static Refusal refusal(MagicPositionNode node, int level, int heroLevel, long silver,
                                  List<MagicPositionStep> ladder) {
        if (node == null) return Refusal.NO_NODE;
        if (heroLevel < node.openLevel()) return Refusal.LOCKED;
        MagicPositionStep next = step(ladder, level + 1);
        if (next == null) return Refusal.MAX_LEVEL;
        // An actorLevel of 0 means the row sets no hero-level requirement.
        if (next.actorLevel() > 0 && heroLevel < next.actorLevel()) return Refusal.HERO_LEVEL;
        MagicPositionStep limit = limitRow(ladder, heroLevel);
        // A levelLimit of 0 means no cap. Hero level 15 with a cap row of 10 at node level 10 asks
        // for 11 > 10, so LEVEL_LIMIT.
        if (limit != null && limit.levelLimit() > 0 && level + 1 > limit.levelLimit()) return Refusal.LEVEL_LIMIT;
        return silver >= next.cost() ? Refusal.NONE : Refusal.NO_SILVER;
    }
}
