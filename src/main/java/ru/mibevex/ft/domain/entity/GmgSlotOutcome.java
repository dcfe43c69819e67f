/*
 * Immutable outcome of one slot: the slot number, a winner code compared against the three WINNER
 * constants, and whether a log exists.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgSlotOutcome {

    public static final int WINNER_ATTACKER = 0;

    public static final int WINNER_DEFENDER = 1;

    public static final int WINNER_WALKOVER = 2;

    private final int slot;
    private final int winner;
    private final boolean hasLog;

    public GmgSlotOutcome(int slot, int winner, boolean hasLog) {
        this.slot = slot;
        this.winner = winner;
        this.hasLog = hasLog;
    }

    public int slot() { return slot; }

    public int winner() { return winner; }

    public boolean hasLog() { return hasLog; }
}
