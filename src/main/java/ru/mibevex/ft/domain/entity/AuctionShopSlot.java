/*
 * One purchasable shop entry: the slot id that addresses it, the item offered, its price and a
 * count. The constructor stores the values without checking them.
 */
package ru.mibevex.ft.domain.entity;

/** Слот магазина аукциона. */
public final class AuctionShopSlot {

    private final int slotId;
    private final int itemId;
    private final int price;
    private final int count;

    public AuctionShopSlot(int slotId, int itemId, int price, int count) {
        this.slotId = slotId;
        this.itemId = itemId;
        this.price = price;
        this.count = count;
    }

    public int slotId() { return slotId; }
    public int itemId() { return itemId; }
    public int price() { return price; }
    public int count() { return count; }
}
