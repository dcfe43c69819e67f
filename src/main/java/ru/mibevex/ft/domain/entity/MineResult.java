/*
 * Immutable outcome of one mining action: mode, roll, crystal count and crit value, stored as
 * given.
 */
package ru.mibevex.ft.domain.entity;

public final class MineResult {
    private final int mode;
    private final int roll;
    private final int crystals;
    private final int crit;

    public MineResult(int mode, int roll, int crystals, int crit) {
        this.mode = mode;
        this.roll = roll;
        this.crystals = crystals;
        this.crit = crit;
    }

    public int mode() { return mode; }
    public int roll() { return roll; }
    public int crystals() { return crystals; }
    public int crit() { return crit; }
}
