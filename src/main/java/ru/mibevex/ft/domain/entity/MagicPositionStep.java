/*
 * Immutable upgrade step whose values array runs parallel to POSITIONS: index i holds the value
 * for position POSITIONS[i].
 */
package ru.mibevex.ft.domain.entity;

/** Шаг прокачки позиций: стоимость и значения по позициям из {@link #POSITIONS}. */
public final class MagicPositionStep {
    public static final int[] POSITIONS = {1, 3, 5, 6, 8};

    private final int level;
    private final int actorLevel;
    private final int levelLimit;
    private final int cost;
    private final int all;
    private final int[] values;

    public MagicPositionStep(int level, int actorLevel, int levelLimit,
                             int cost, int all, int[] values) {
        this.level = level;
        this.actorLevel = actorLevel;
        this.levelLimit = levelLimit;
        this.cost = cost;
        this.all = all;
        // Null becomes five zeros; a given array is kept, not copied.
        this.values = values == null ? new int[POSITIONS.length] : values;
    }

    public int level() { return level; }
    public int actorLevel() { return actorLevel; }
    public int levelLimit() { return levelLimit; }
    public int cost() { return cost; }
    public int all() { return all; }

    public int valueOf(int position) {
        // Linear search: position 5 is at index 2, so values[2] comes back, and a position not
        // listed, such as 2, gives 0.
        for (int i = 0; i < POSITIONS.length; i++)
            if (POSITIONS[i] == position) return values[i];
        return 0;
    }
}
