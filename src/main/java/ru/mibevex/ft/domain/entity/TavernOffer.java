/*
 * Immutable tavern offer of a mage with level, page, rank, price, point, health and stat values
 * plus a RoleGrowth. Both constructors end in the fourteen-argument one, which swaps a missing
 * growth for RoleGrowth.NONE. This lets callers with no growth data use the shorter form without
 * handling null themselves. None of the numeric values are range-checked.
 */
package ru.mibevex.ft.domain.entity;

/** Предложение таверны; без growth используется RoleGrowth.NONE. */
public final class TavernOffer {
    private final RoleGrowth growth;
    private final int mage, level, page, mageRank, silver, pointType, points, hp;
    private final int intellect, mind, dexterity, fame, subType;
    /**
     * Form for callers without growth data. It passes RoleGrowth.NONE explicitly.
     */
    public TavernOffer(int mage, int level, int page, int mageRank, int silver, int pointType,
                       int points, int hp, int intellect, int mind, int dexterity, int fame, int subType) {
        this(mage, level, page, mageRank, silver, pointType, points, hp, intellect, mind,
                dexterity, fame, subType, RoleGrowth.NONE);
    }
    public TavernOffer(int mage, int level, int page, int mageRank, int silver, int pointType,
                       int points, int hp, int intellect, int mind, int dexterity, int fame, int subType,
                       RoleGrowth growth) {
        // Replacing null here means growth() returns NONE rather than null when growth was omitted
        // or passed as null.
        this.growth = growth == null ? RoleGrowth.NONE : growth;
        this.mage = mage; this.level = level; this.page = page; this.mageRank = mageRank;
        this.silver = silver; this.pointType = pointType; this.points = points; this.hp = hp;
        this.intellect = intellect; this.mind = mind; this.dexterity = dexterity;
        this.fame = fame; this.subType = subType;
    }
    public int mage() { return mage; } public int level() { return level; }
    public int page() { return page; } public int mageRank() { return mageRank; }
    public int silver() { return silver; } public int pointType() { return pointType; }
    public int points() { return points; } public int hp() { return hp; }
    public int intellect() { return intellect; } public int mind() { return mind; }
    public int dexterity() { return dexterity; } public int fame() { return fame; }
    public int subType() { return subType; }
    public RoleGrowth growth() { return growth; }
}
