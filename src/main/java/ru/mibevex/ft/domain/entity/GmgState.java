/*
 * Immutable snapshot of the player's state: open flag, season, zero-based position, credits,
 * attempt and purchase counters, win totals, a rank-reward flag, two until values, a clear cost, a
 * server name and a read-only rival list. Derived values such as place and timesLeft are computed
 * on each call. withRankReward is the only method that yields a changed state, and it does so by
 * returning a new instance. Rivals can be fetched by list index or by actor id.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgState {

    public static final int RIVALS = 5;

    private final boolean open;
    private final int season;
    private final int position;
    private final long credits;
    private final int timesUsed;
    private final int maxTimes;
    private final int purchases;
    private final int maxPurchases;
    private final int nextBuyCost;
    private final int totalWins;
    private final int totalTimes;
    private final boolean rankReward;
    private final long cooldownUntil;
    private final int clearCost;
    private final long prizeUntil;
    private final String serverName;
    private final List<GmgRival> rivals;

    /**
     * Default state: closed, every number zero, the rank-reward flag false, an empty server name
     * and no rivals.
     */
    public GmgState() {
        this(false, 0, 0, 0L, 0, 0, 0, 0, 0, 0, 0, false, 0L, 0, 0L,
                "", Collections.<GmgRival>emptyList());
    }

    public GmgState(boolean open, int season, int position, long credits, int timesUsed,
                    int maxTimes, int purchases, int maxPurchases, int nextBuyCost,
                    int totalWins, int totalTimes, boolean rankReward,
                    long cooldownUntil, int clearCost, long prizeUntil,
                    String serverName, List<GmgRival> rivals) {
        this.open = open;
        this.season = season;
        this.position = position;
        this.credits = credits;
        this.timesUsed = timesUsed;
        this.maxTimes = maxTimes;
        this.purchases = purchases;
        this.maxPurchases = maxPurchases;
        this.nextBuyCost = nextBuyCost;
        this.totalWins = totalWins;
        this.totalTimes = totalTimes;
        this.rankReward = rankReward;
        this.cooldownUntil = cooldownUntil;
        this.clearCost = clearCost;
        this.prizeUntil = prizeUntil;
        // A null server name is stored as empty and a null rival list as an empty one; a non-null
        // list is copied, so rival(slot) indexes cannot shift under the caller.
        this.serverName = serverName != null ? serverName : "";
        this.rivals = rivals == null
                ? Collections.<GmgRival>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgRival>(rivals));
    }

    public boolean open() { return open; }

    public int season() { return season; }

    public int position() { return position; }

    /**
     * Position is zero-based, so position 0 is place 1.
     */
    public int place() { return position + 1; }

    public long credits() { return credits; }

    public int timesUsed() { return timesUsed; }

    public int maxTimes() { return maxTimes; }

    /**
     * Clamped so an over-used counter never reports a negative count: max 5 with 3 used gives 2,
     * and with 7 used gives 0.
     */
    public int timesLeft() {
        int left = maxTimes - timesUsed;
        return left < 0 ? 0 : left;
    }

    public int purchases() { return purchases; }

    public int maxPurchases() { return maxPurchases; }

    public int nextBuyCost() { return nextBuyCost; }

    public int totalWins() { return totalWins; }

    public int totalTimes() { return totalTimes; }

    public boolean rankReward() { return rankReward; }

    /**
     * Returns this when the flag already matches, so a reference comparison shows whether anything
     * changed. Otherwise every other field is carried into a new instance, and the rival list is
     * copied again by the constructor.
     */
    public GmgState withRankReward(boolean available) {
        if (this.rankReward == available) {
            return this;
        }
        return new GmgState(open, season, position, credits, timesUsed, maxTimes, purchases,
                maxPurchases, nextBuyCost, totalWins, totalTimes, available, cooldownUntil,
                clearCost, prizeUntil, serverName, rivals);
    }

    public long cooldownUntil() { return cooldownUntil; }

    public int clearCost() { return clearCost; }

    public long prizeUntil() { return prizeUntil; }

    public String serverName() { return serverName; }

    public List<GmgRival> rivals() { return rivals; }

    /**
     * Bounds-checked index into rivals; negative or too-large slots give null rather than an
     * exception.
     */
    public GmgRival rival(int slot) {
        return slot >= 0 && slot < rivals.size() ? rivals.get(slot) : null;
    }

    public GmgRival rivalById(String actorId) {
        // Null or empty ids return null at once, so a rival whose id was normalised to empty is
        // never matched.
        if (actorId == null || actorId.isEmpty()) {
            return null;
        }
        for (int i = 0; i < rivals.size(); i++) {
            // The first rival in list order with an equal id is returned.
            if (actorId.equals(rivals.get(i).actorId())) {
                return rivals.get(i);
            }
        }
        return null;
    }
}
