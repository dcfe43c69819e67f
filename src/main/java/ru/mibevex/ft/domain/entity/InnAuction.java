package ru.mibevex.ft.domain.entity;

/** Current inn auction lot and the account's own standing in it. */
public final class InnAuction {
    /** No lot on offer. */
    public static final int NO_LOT = -1;

    /**
     * hasLot() looks only at this field. NO_LOT (-1) means nothing is on offer.
     */
    private final int roleId;
    private final int highScore;
    /**
     * Time is in seconds but receivedAtMs is in milliseconds, so convert before combining them.
     */
    private final int timeSeconds;
    private final int myScore;
    /**
     * This flag is stored separately. The three stat fields are kept whatever its value.
     */
    private final boolean hasStats;
    private final int intellect;
    private final int mind;
    private final int dexterity;

    /** Local time in milliseconds at which this was received. */
    private final long receivedAtMs;

    public InnAuction(int roleId, int highScore, int timeSeconds, int myScore,
            boolean hasStats, int intellect, int mind, int dexterity, long receivedAtMs) {
        this.roleId = roleId;
        this.highScore = highScore;
        this.timeSeconds = timeSeconds;
        this.myScore = myScore;
        this.hasStats = hasStats;
        this.intellect = intellect;
        this.mind = mind;
        this.dexterity = dexterity;
        this.receivedAtMs = receivedAtMs;
    }

    public boolean hasLot() { return roleId != NO_LOT; }

    public int roleId() { return roleId; }
    public int highScore() { return highScore; }
    public int timeSeconds() { return timeSeconds; }
    public int myScore() { return myScore; }

    public boolean hasStats() { return hasStats; }
    public int intellect() { return intellect; }
    public int mind() { return mind; }
    public int dexterity() { return dexterity; }

    public long receivedAtMs() { return receivedAtMs; }

    /** Same lot, same high score, same own score, same remaining time. */
    public boolean sameAs(InnAuction other) {
        // Ignores stats and receivedAtMs, so two snapshots received at different times can still
        // match. Null never matches.
        return other != null
                && roleId == other.roleId
                && highScore == other.highScore
                && myScore == other.myScore
                && timeSeconds == other.timeSeconds;
    }
}
