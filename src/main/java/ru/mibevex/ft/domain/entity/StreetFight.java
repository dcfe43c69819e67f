/*
 * Immutable record of one fight over a shop on the street map: an outcome code, a name, a money
 * amount, a time, and the street and shop ids.
 */
package ru.mibevex.ft.domain.entity;

/** Бой за лавку с уличной карты. */
public final class StreetFight {

    /** Исходы боя. */
    public static final int WON = 1;
    public static final int ATTACK_FAILED = 2;
    public static final int DEFENDED = 3;
    public static final int LOST = 4;

    /**
     * Outcome code, meant to be one of WON through LOST. It is stored unchecked, so other values
     * pass through.
     */
    private final int mode;
    private final String name;
    private final int money;
    private final long time;
    private final int streetId;
    private final int shopId;

    public StreetFight(int mode, String name, int money, long time, int streetId, int shopId) {
        this.mode = mode;
        // Only name gets a null default of "". The numeric fields are stored as given.
        this.name = name == null ? "" : name;
        this.money = money;
        this.time = time;
        this.streetId = streetId;
        this.shopId = shopId;
    }

    /** Исход боя, одна из констант класса. */
    public int mode() {
        return mode;
    }

    public String name() {
        return name;
    }

    public int money() {
        return money;
    }

    public long time() {
        return time;
    }

    public int streetId() {
        return streetId;
    }

    public int shopId() {
        return shopId;
    }
}
