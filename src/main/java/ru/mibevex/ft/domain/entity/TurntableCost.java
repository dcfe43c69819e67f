/*
 * Immutable spin price holding a long silver amount and an int gold amount, as given.
 */
package ru.mibevex.ft.domain.entity;

/** Стоимость спина в серебре и золоте. */
public final class TurntableCost {

    private final long silver;
    private final int gold;

    public TurntableCost(long silver, int gold) {
        this.silver = silver;
        this.gold = gold;
    }

    public long silver() {
        return silver;
    }

    public int gold() {
        return gold;
    }
}
