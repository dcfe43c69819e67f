/*
 * Holds one NPC shop row as six ints read back through getters. The constructor keeps every value
 * exactly as given, with no range or sign check, so ids, counts, money type and price must be
 * validated by whoever builds or uses the offer.
 */
package ru.mibevex.ft.domain.entity;

/** Одна строка магазина NPC. */
public final class NpcShopOffer {
    private final int id;
    private final int type;
    private final int itemId;
    private final int num;
    private final int moneyType;
    private final int price;

    public NpcShopOffer(final int id, final int type, final int itemId, final int num,
            final int moneyType, final int price) {
        this.id = id;
        this.type = type;
        this.itemId = itemId;
        this.num = num;
        this.moneyType = moneyType;
        this.price = price;
    }

    public int id() {
        return id;
    }

    public int type() {
        return type;
    }

    public int itemId() {
        return itemId;
    }

    public int num() {
        return num;
    }

    public int moneyType() {
        return moneyType;
    }

    public int price() {
        return price;
    }
}
