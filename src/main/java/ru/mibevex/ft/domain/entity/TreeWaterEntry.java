/*
 * Records one player's watering of a tree: the name, the exp value and a time stamp, all kept
 * unchanged.
 */
package ru.mibevex.ft.domain.entity;

/** Запись о заливке дерева игроком. */
public final class TreeWaterEntry {
    private final String name;
    private final int exp;
    private final long time;

    public TreeWaterEntry(String name, int exp, long time) {
        // A null name is stored as an empty string, so name() never returns null.
        this.name = name == null ? "" : name;
        this.exp = exp;
        this.time = time;
    }

    public String name() {
        return name;
    }

    public int exp() {
        return exp;
    }

    public long time() {
        return time;
    }
}
