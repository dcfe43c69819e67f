/*
 * Snapshot of the hoard event: start and end dates, a deadline, the total expense, and per-tier
 * statuses keyed by tier id from HoardTierState rows. The no-argument constructor gives an unknown
 * state, which is never open and has zero remaining time.
 */
package ru.mibevex.ft.domain.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HoardState {
    private final boolean known;
    private final long startDate; private final long endDate; private final long deadline; private final int totalExpense; private final Map<Integer, Integer> states;
    public HoardState() { known = false; startDate = 0; endDate = 0; deadline = 0; totalExpense = 0; states = new HashMap<Integer, Integer>(); }
    public HoardState(long start, long end, long deadline, int total, List<HoardTierState> states) {
        known = true; startDate = start; endDate = end; this.deadline = deadline; totalExpense = total; this.states = new HashMap<Integer, Integer>();
        for (int i = 0; i < states.size(); i++) { HoardTierState s = states.get(i); this.states.put(s.id(), s.status()); }
    }
    public boolean known() { return known; } public long startDate() { return startDate; } public long endDate() { return endDate; }
    /**
     * Tiers that are not listed default to LOCKED, so claimable() is false for them.
     */
    public long deadline() { return deadline; } public int totalExpense() { return totalExpense; } public int status(int id) { Integer v = states.get(id); return v == null ? HoardTierState.LOCKED : v; }
    public boolean claimable(int id) { return status(id) == HoardTierState.READY; }
    /**
     * Clamped at zero: with deadline 5000 and now 7000 it returns 0, and open() then returns
     * false.
     */
    public long remaining(long now) { return known ? Math.max(0, deadline - now) : 0; }
    public boolean open(long now) { return known && remaining(now) > 0; }
}
