/*
 * Immutable bundle of world tree limits and prices: daily water and shake counts, a water
 * cooldown, watering exp for self and friend, shake cost bases, a per-level shake value,
 * quick-action values and a cooldown-clear gold price.
 */
package ru.mibevex.ft.domain.entity;

/** Лимиты и стоимости мирового дерева. */
public final class TreeCosts {
    private final int dailyWater, waterCooldownSeconds, selfWaterExp, friendWaterExp;
    private final int dailyShake, vipShakePerLevel, shakeCostBase, shakeSilverBase;
    private final int quickWaterVip, quickShakeVip, clearCooldownGold;
    /**
     * Eleven int values are stored in the order given, with no checks. Because the parameters are
     * all ints, swapping two at a call site still compiles.
     */
    public TreeCosts(int dailyWater, int waterCooldownSeconds, int selfWaterExp, int friendWaterExp,
                     int dailyShake, int vipShakePerLevel, int shakeCostBase, int shakeSilverBase,
                     int quickWaterVip, int quickShakeVip, int clearCooldownGold) {
        this.dailyWater = dailyWater; this.waterCooldownSeconds = waterCooldownSeconds;
        this.selfWaterExp = selfWaterExp; this.friendWaterExp = friendWaterExp;
        this.dailyShake = dailyShake; this.vipShakePerLevel = vipShakePerLevel;
        this.shakeCostBase = shakeCostBase; this.shakeSilverBase = shakeSilverBase;
        this.quickWaterVip = quickWaterVip; this.quickShakeVip = quickShakeVip;
        this.clearCooldownGold = clearCooldownGold;
    }
    public int dailyWater() { return dailyWater; }
    /**
     * This value is in seconds, while TreeState adds its coldTime to the clock as milliseconds.
     * Convert when passing one to the other.
     */
    public int waterCooldownSeconds() { return waterCooldownSeconds; }
    public int selfWaterExp() { return selfWaterExp; }
    public int friendWaterExp() { return friendWaterExp; }
    public int dailyShake() { return dailyShake; }
    public int vipShakePerLevel() { return vipShakePerLevel; }
    public int shakeCostBase() { return shakeCostBase; }
    public int shakeSilverBase() { return shakeSilverBase; }
    public int quickWaterVip() { return quickWaterVip; }
    public int quickShakeVip() { return quickShakeVip; }
    public int clearCooldownGold() { return clearCooldownGold; }
}
