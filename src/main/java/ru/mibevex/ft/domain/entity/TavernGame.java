/*
 * Immutable tavern game snapshot holding prices and payouts plus a ticket count per step, read
 * through a 1-based lookup.
 */
package ru.mibevex.ft.domain.entity;

/** Иммутабельный snapshot игры в таверне; tickets копируются. */
public final class TavernGame {
    public static final int STEPS = 5;
    private final int type, silver, winGold, autoSilver, autoVip, autoWinGold, autoWinVip;
    private final int[] tickets;

    public TavernGame(int type, int silver, int winGold, int autoSilver, int autoVip,
                      int autoWinGold, int autoWinVip, int[] tickets) {
        this.type = type; this.silver = silver; this.winGold = winGold;
        this.autoSilver = autoSilver; this.autoVip = autoVip; this.autoWinGold = autoWinGold;
        // A null tickets array becomes empty, so ticketsAt then returns 0 for every step.
        this.autoWinVip = autoWinVip; this.tickets = tickets == null ? new int[0] : tickets.clone();
    }
    public int type() { return type; }
    public int silver() { return silver; }
    public int winGold() { return winGold; }
    public int autoSilver() { return autoSilver; }
    public int autoVip() { return autoVip; }
    public int autoWinGold() { return autoWinGold; }
    public int autoWinVip() { return autoWinVip; }
    public int[] tickets() { return tickets.clone(); }
    /**
     * Steps are 1-based: step 1 reads tickets[0]. Step 0, negatives, or steps past the array
     * length give 0 instead of throwing. With three tickets, ticketsAt(4) is 0.
     */
    public int ticketsAt(int step) { return step < 1 || step > tickets.length ? 0 : tickets[step - 1]; }
}
