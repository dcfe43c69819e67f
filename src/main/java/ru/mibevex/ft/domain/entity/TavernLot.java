/*
 * Immutable tavern lot: a mage value, a start price and three stats, each stored without checks
 * and returned by a getter of the same name.
 */
package ru.mibevex.ft.domain.entity;

/** Лот таверны. */
public final class TavernLot {
    private final int mage, startPrice, intellect, mind, dexterity;
    public TavernLot(int mage, int startPrice, int intellect, int mind, int dexterity) {
        this.mage = mage; this.startPrice = startPrice; this.intellect = intellect;
        this.mind = mind; this.dexterity = dexterity;
    }
    public int mage() { return mage; } public int startPrice() { return startPrice; }
    public int intellect() { return intellect; } public int mind() { return mind; }
    public int dexterity() { return dexterity; }
}
