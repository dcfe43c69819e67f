/*
 * Holds the cost and daily use limit of one training mode. The codes NORMAL 0, GOLD 1 and ONE_KEY
 * 2 match the mode values Pet.trained maps to its normal, gold and one-key counters.
 */
package ru.mibevex.ft.domain.entity;

/** Immutable pet training rule for one mode: its cost and daily uses. */
public final class PetTrainConfig {
    public static final int SILVER_DIVISOR = 10;

    public static final int NORMAL = 0;
    public static final int GOLD = 1;
    public static final int ONE_KEY = 2;

    private final int mode;
    private final int cost;
    private final int dayTimes;

    /**
     * mode is not checked against those three codes, and cost and dayTimes are kept as given.
     */
    public PetTrainConfig(final int mode, final int cost, final int dayTimes) {
        this.mode = mode;
        this.cost = cost;
        this.dayTimes = dayTimes;
    }

    public int mode() {
        return mode;
    }

    public int cost() {
        return cost;
    }

    public int dayTimes() {
        return dayTimes;
    }
}
