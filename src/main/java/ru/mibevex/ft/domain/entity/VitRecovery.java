/*
 * Immutable recovery timer pairing an interval in seconds with an amount restored; it counts as
 * known only when both are positive.
 */
package ru.mibevex.ft.domain.entity;

/** Таймер восстановления выносливости. */
public final class VitRecovery {
    /**
     * Shared zero instance, for which known() is false.
     */
    public static final VitRecovery EMPTY = new VitRecovery(0, 0);

    private final int seconds;
    private final int amount;

    public VitRecovery(int seconds, int amount) {
        this.seconds = seconds;
        this.amount = amount;
    }

    public int seconds() { return seconds; }
    public int amount() { return amount; }
    /**
     * Both values must be positive; for example, (300, 0) or (0, 5) are treated as unknown.
     */
    public boolean known() { return seconds > 0 && amount > 0; }
}
