package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.entity.FunctionCell;

/**
 * The row of function buttons and which of them are showing, kept in {@link FunctionCell} order.
 */
public final class FunctionRow {

    /** Daily-limit index of the wages counter. */
    public static final int WAGES_LIMIT = 7;

    /**
     * Kept cells hold their place, and newly lit cells go at the end in FunctionCell declaration
     * order.
     */
    private final List<FunctionCell> shown = new ArrayList<>();

    /**
     * Take the cells that are now lit: unlit ones leave the row, newly lit ones join it.
     *
     * @return whether the row changed
     */
    public boolean update(Set<FunctionCell> lit) {
        // retainAll reports removals, so the result is true when the row shrank as well as when it
        // grew.
        boolean grew = shown.retainAll(lit);
        for (FunctionCell c : FunctionCell.values()) {
            // The contains check keeps each cell in the row at most once.
            if (lit.contains(c) && !shown.contains(c)) {
                shown.add(c);
                grew = true;
            }
        }
        return grew;
    }

    /** The visible buttons. */
    public List<FunctionCell> cells() {
        // A read-only view that follows later updates.
        return Collections.unmodifiableList(shown);
    }

    /** Wages can be collected: the hero has a fame id and today's wages counter is below its limit. */
    public static boolean wagesDue(DailyLimits limits, int fameId) {
        // limits must not be null; a fame id of 0 or less never gets wages.
        return fameId > 0 && limits.used(WAGES_LIMIT) < limits.max(WAGES_LIMIT);
    }

    /** Rank-up button: the hero can level up and the fame module is open. */
    public static boolean rankUpDue(boolean canLevelUp, boolean fameModuleOpen) {
        return canLevelUp && fameModuleOpen;
    }

    /** Arena reward button: a reward is waiting and the arena module is open. */
    public static boolean arenaRewardDue(int rankReward, boolean arenaOpen) {
        return rankReward > 0 && arenaOpen;
    }
}
