/*
 * Item id and count of one battle reward entry, stored without checks.
 */
package ru.mibevex.ft.domain.entity;

/** Добыча за бой. */
public final class BattleDrop {

    private final int itemId;
    private final int count;

    public BattleDrop(int itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public int itemId() { return itemId; }

    public int count() { return count; }
}
