/*
 * An immutable pair of Dragon action costs: a round count and a clearGold amount. NONE has both
 * set to zero.
 */
package ru.mibevex.ft.domain.entity;

/** Цены действий Дракона. */
public final class DragonCosts {

    public static final DragonCosts NONE = new DragonCosts(0, 0);

    private final int rounds;
    private final int clearGold;

    public DragonCosts(int rounds, int clearGold) {
        this.rounds = rounds;
        this.clearGold = clearGold;
    }

    public int rounds() {
        return rounds;
    }

    public int clearGold() {
        return clearGold;
    }
}
