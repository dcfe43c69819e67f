/*
 * Immutable price table for healing and inspiration, holding the inspiration percent and cap and
 * the item ids used for streaks; NONE is an all-zero table with no items.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Тарифы лечения и вдохновения, а также предметы для серий.
 */
public final class GrinderCosts {
    public static final GrinderCosts NONE = new GrinderCosts(0, 0, 0, 0, 0, new int[0]);

    private final int healGold;
    private final int inspireGold;
    private final int inspireTenGold;
    private final int inspirePercent;
    private final int inspireMax;
    private final int[] comboItems;

    public GrinderCosts(int healGold, int inspireGold, int inspireTenGold, int inspirePercent,
                        int inspireMax, int[] comboItems) {
        this.healGold = healGold;
        this.inspireGold = inspireGold;
        this.inspireTenGold = inspireTenGold;
        this.inspirePercent = inspirePercent;
        this.inspireMax = inspireMax;
        // A null array is replaced by an empty one, so comboItems never returns null.
        this.comboItems = comboItems == null ? new int[0] : comboItems;
    }

    public int healGold() { return healGold; }
    public int inspireGold() { return inspireGold; }
    public int inspireTenGold() { return inspireTenGold; }
    public int inspirePercent() { return inspirePercent; }
    public int inspireMax() { return inspireMax; }
    public int[] comboItems() { return comboItems; }

    /**
     * Returns the price for ten inspirations when ten is true, otherwise the single price, so
     * callers need not branch themselves.
     */
    public int inspirePrice(boolean ten) { return ten ? inspireTenGold : inspireGold; }
}
