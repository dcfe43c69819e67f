/*
 * Immutable settings for one VIP level: the level, a recharge amount, a gift itemId, award strings
 * and drop ids. Null arrays become empty arrays, and hasGift relies on that.
 */
package ru.mibevex.ft.domain.entity;

/** Настройки VIP-уровня. */
public final class VipLevelConfig {

    private final int vip;
    private final long recharge;
    private final int itemId;
    private final String[] award;
    private final int[] drop;

    public VipLevelConfig(int vip, long recharge, int itemId, String[] award, int[] drop) {
        this.vip = vip;
        this.recharge = recharge;
        this.itemId = itemId;
        // Null arrays are replaced with empty ones, so award() and drop() never return null and
        // drop.length below is always safe.
        this.award = award == null ? new String[0] : award;
        this.drop = drop == null ? new int[0] : drop;
    }

    public int vip() { return vip; }
    public long recharge() { return recharge; }
    public int itemId() { return itemId; }
    public String[] award() { return award; }
    public int[] drop() { return drop; }

    /**
     * A gift needs both a positive itemId and at least one drop entry; for example, itemId 5 with
     * an empty drop array gives false.
     */
    public boolean hasGift() {
        return itemId > 0 && drop.length > 0;
    }
}
