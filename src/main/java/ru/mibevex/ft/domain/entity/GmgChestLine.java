/*
 * Immutable value holding an item id, a count and a quality; each is set once in the constructor
 * and read back unchanged through its accessor.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgChestLine {
    private final int itemId;
    private final int count;
    private final int quality;

    public GmgChestLine(int itemId, int count, int quality) {
        this.itemId = itemId;
        this.count = count;
        this.quality = quality;
    }

    public int itemId() {
        return itemId;
    }

    public int count() {
        return count;
    }

    public int quality() {
        return quality;
    }
}
