/*
 * An immutable crystal shop offer. The six-argument constructor sets the price to UNKNOWN.
 * withPrice returns a copy with a price and leaves this instance unchanged.
 */
package ru.mibevex.ft.domain.entity;

/** Одна позиция магазина кристаллов с ценой. */
public final class CrystalShopOffer {

    private final int id;
    private final int index;
    private final int num;
    private final int itemId;
    private final int needId;
    private final int needNum;
    private final CrystalShopPrice price;

    public CrystalShopOffer(int id, int index, int num, int itemId, int needId, int needNum) {
        this(id, index, num, itemId, needId, needNum, CrystalShopPrice.UNKNOWN);
    }

    public CrystalShopOffer(int id, int index, int num, int itemId, int needId, int needNum, CrystalShopPrice price) {
        this.id = id;
        this.index = index;
        this.num = num;
        this.itemId = itemId;
        this.needId = needId;
        this.needNum = needNum;
        // A null price becomes UNKNOWN, so price() never returns null and callers can check
        // price().known() directly.
        this.price = price != null ? price : CrystalShopPrice.UNKNOWN;
    }

    public int id() { return id; }
    public int index() { return index; }
    public int num() { return num; }
    public int itemId() { return itemId; }
    public int needId() { return needId; }
    public int needNum() { return needNum; }
    public CrystalShopPrice price() { return price; }

    /**
     * All other fields are copied. Passing null gives an offer with the UNKNOWN price.
     */
    public CrystalShopOffer withPrice(CrystalShopPrice value) {
        return new CrystalShopOffer(id, index, num, itemId, needId, needNum, value);
    }
}
