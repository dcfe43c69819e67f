/*
 * Holds boss service prices exactly as received, with NONE as an all-zero placeholder. The only
 * derived value is exciteLimit.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Цены услуг босса, как их прислал сервер.
 */
public final class BossCosts {

    /**
     * On this all-zero instance, exciteLimit returns 0 without dividing, because excitePercent is
     * 0.
     */
    public static final BossCosts NONE = new BossCosts(0, 0, 0, 0);

    private final int excitePercent;

    private final int exciteMax;

    private final int exciteGold;

    private final int clearCooldownGold;

    public BossCosts(int excitePercent, int exciteMax, int exciteGold, int clearCooldownGold) {
        this.excitePercent = excitePercent;
        this.exciteMax = exciteMax;
        this.exciteGold = exciteGold;
        this.clearCooldownGold = clearCooldownGold;
    }

    public int excitePercent() { return excitePercent; }

    public int exciteMax() { return exciteMax; }

    public int exciteGold() { return exciteGold; }

    public int clearCooldownGold() { return clearCooldownGold; }

    /** {@code exciteMax / excitePercent}; 0, если процент не задан. */
    public int exciteLimit() {
        // Integer division truncates: exciteMax 50 and excitePercent 15 give 3. A zero or negative
        // percent yields 0 instead of a division by zero.
        return excitePercent <= 0 ? 0 : exciteMax / excitePercent;
    }
}
