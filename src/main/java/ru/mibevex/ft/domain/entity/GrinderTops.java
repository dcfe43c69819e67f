/*
 * Immutable snapshot of both team tops and the streak top, each held as a read-only copy, with
 * null lists turned into empty ones. team selects a list by side and best reads its first row, so
 * the order the caller gave the rows in decides which one counts as best.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Снимок топов обеих команд и серий убийств. */
public final class GrinderTops {
    private final List<GrinderTopRow> blue;
    private final List<GrinderTopRow> red;
    private final List<GrinderComboRow> combo;

    public GrinderTops(List<GrinderTopRow> blue, List<GrinderTopRow> red,
                       List<GrinderComboRow> combo) {
        this.blue = copyTop(blue);
        this.red = copyTop(red);
        this.combo = combo == null
                ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(combo));
    }

    public static GrinderTops empty() {
        return new GrinderTops(Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList());
    }

    /**
     * Any team other than RED, null included, returns the blue list.
     */
    public List<GrinderTopRow> team(GrinderTeam team) {
        return team == GrinderTeam.RED ? red : blue;
    }

    public List<GrinderComboRow> combo() { return combo; }

    /** Первая строка топа команды или null, если топ пуст. */
    public GrinderTopRow best(GrinderTeam team) {
        List<GrinderTopRow> rows = team(team);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Used for both team lists so they share the same null handling and copying.
     */
    private static List<GrinderTopRow> copyTop(List<GrinderTopRow> source) {
        return source == null
                ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(source));
    }
}
