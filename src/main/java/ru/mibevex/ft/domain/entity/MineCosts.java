/*
 * Immutable set of four mining prices (silver, gold, quick gold and quick vip), stored as given.
 */
package ru.mibevex.ft.domain.entity;

/** Расценки добычи. */
public final class MineCosts {
    private final int silver;
    private final int gold;
    private final int quickGold;
    private final int quickVip;

    /**
     * Values are stored without checks, so negative or zero prices pass through unchanged.
     */
    public MineCosts(int silver, int gold, int quickGold, int quickVip) {
        this.silver = silver;
        this.gold = gold;
        this.quickGold = quickGold;
        this.quickVip = quickVip;
    }

    public int silver() { return silver; }
    public int gold() { return gold; }
    public int quickGold() { return quickGold; }
    public int quickVip() { return quickVip; }
}
