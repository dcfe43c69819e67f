/*
 * Immutable shop offer tying a skill to the shop rank, currency type and price it is sold at; it
 * only stores and returns these values.
 */
package ru.mibevex.ft.domain.entity;

/** Предложение магазина магии. */
public final class MagicShopOffer {
    private final int id;
    private final int skillId;
    private final int shopRank;
    private final int moneyType;
    private final int price;

    public MagicShopOffer(int id, int skillId, int shopRank, int moneyType, int price) {
        this.id = id;
        this.skillId = skillId;
        this.shopRank = shopRank;
        this.moneyType = moneyType;
        this.price = price;
    }

    public int id() { return id; }
    public int skillId() { return skillId; }
    public int shopRank() { return shopRank; }
    public int moneyType() { return moneyType; }
    public int price() { return price; }
}
