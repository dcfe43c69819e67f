/*
 * Immutable result of one group dungeon run: the win flag, instance id, evaluation, the gold,
 * silver, energy and fame rewards, and a read-only list of the run's cells.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Итог одного прогона группового подземелья. */
public final class GroupRun {

    private final boolean win;
    private final int instanceId;
    private final int evaluation;
    private final int gold;
    private final int silver;
    private final int energy;
    private final int fame;
    private final List<GroupRunCell> cells;

    public GroupRun(boolean win, int instanceId, int evaluation, int gold, int silver,
                    int energy, int fame, List<GroupRunCell> cells) {
        this.win = win;
        this.instanceId = instanceId;
        this.evaluation = evaluation;
        this.gold = gold;
        this.silver = silver;
        this.energy = energy;
        this.fame = fame;
        // Null and empty input both give the shared empty list; otherwise the cells are copied, so
        // later changes to the caller's list do not show here.
        this.cells = cells == null || cells.isEmpty()
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(cells));
    }

    public boolean win() { return win; }

    public int instanceId() { return instanceId; }

    public int evaluation() { return evaluation; }

    public int gold() { return gold; }

    public int silver() { return silver; }

    public int energy() { return energy; }

    public int fame() { return fame; }

    public List<GroupRunCell> cells() { return cells; }
}
