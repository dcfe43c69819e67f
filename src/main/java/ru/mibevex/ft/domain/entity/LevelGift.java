/*
 * Holds the gift for one level, with its drop stored as a flat array of (item, count) pairs that
 * the index accessors read two slots at a time.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Подарок за достижение {@code level}.
 * {@code drop} — пары (itemId, count).
 */
public final class LevelGift {

    private final int level;
    private final int itemId;
    private final int[] drop;

    public LevelGift(int level, int itemId, int[] drop) {
        this.level = level;
        this.itemId = itemId;
        this.drop = drop == null ? new int[0] : drop;
    }

    public int level() {
        return level;
    }

    public int itemId() {
        return itemId;
    }

    public int size() {
        // For drop {10, 3, 20, 1}, size() is 2, itemAt(1) is 20 and countAt(1) is 1. An odd-length
        // array ignores its last element here, and an index at or past size() throws
        // ArrayIndexOutOfBoundsException.
        return drop.length / 2;
    }

    public int itemAt(int i) {
        return drop[i * 2];
    }

    public int countAt(int i) {
        return drop[i * 2 + 1];
    }
}
