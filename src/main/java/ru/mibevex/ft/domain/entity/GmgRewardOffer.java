/*
 * Immutable reward offer made of an integer state, a day, a rank and amounts of silver, fame,
 * energy, credit and an item id. The state is compared against four constants, and only
 * STATE_READY makes claimable() true. The no-argument constructor yields a STATE_NONE offer with
 * every amount zero.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgRewardOffer {

    public static final int STATE_NONE = 0;

    public static final int STATE_READY = 1;

    public static final int STATE_GRANTED = 2;

    public static final int STATE_MAILED = 3;

    private final int state;
    private final int day;
    private final int rank;
    private final long silver;
    private final int fame;
    private final int energy;
    private final long credit;
    private final int itemId;

    public GmgRewardOffer() {
        this(STATE_NONE, 0, 0, 0L, 0, 0, 0L, 0);
    }

    public GmgRewardOffer(int state, int day, int rank, long silver, int fame, int energy,
                          long credit, int itemId) {
        this.state = state;
        this.day = day;
        this.rank = rank;
        this.silver = silver;
        this.fame = fame;
        this.energy = energy;
        this.credit = credit;
        this.itemId = itemId;
    }

    public int state() { return state; }

    /**
     * GRANTED and MAILED count as not claimable, as does any value outside the four constants.
     */
    public boolean claimable() { return state == STATE_READY; }

    public int day() { return day; }

    public int rank() { return rank; }

    /**
     * Rank 0, the default, or any negative value means no rank.
     */
    public boolean hasRank() { return rank > 0; }

    public long silver() { return silver; }
    public int fame() { return fame; }
    public int energy() { return energy; }

    public long credit() { return credit; }
    public int itemId() { return itemId; }
}
