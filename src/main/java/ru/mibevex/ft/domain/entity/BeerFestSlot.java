/*
 * Holds one board prize as plain values; BeerFestState keeps a list of these next to totalWeight,
 * and nothing here checks that weights are positive or that slots are unique.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Один приз Доски Пивного Фестиваля: клетка, предмет, количество и вес клетки.
 */
public final class BeerFestSlot {

    private final int slot;
    private final int itemId;
    private final int count;
    private final int weight;

    public BeerFestSlot(int slot, int itemId, int count, int weight) {
        this.slot = slot;
        this.itemId = itemId;
        this.count = count;
        this.weight = weight;
    }

    public int slot() { return slot; }
    public int itemId() { return itemId; }
    public int count() { return count; }
    public int weight() { return weight; }
}
