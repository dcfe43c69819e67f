/*
 * Snapshot of the HeFu event: a deadline, a total, and a map from tier id to state built from
 * HeFuTierState rows; the no-argument constructor gives an unknown state.
 */
package ru.mibevex.ft.domain.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HeFuState {
    private final boolean known;
    private final long deadline; private final int total; private final Map<Integer, Integer> states;
    public HeFuState() { known = false; deadline = 0; total = 0; states = new HashMap<Integer, Integer>(); }
    public HeFuState(long deadline, int total, List<HeFuTierState> states) {
        known = true; this.deadline = deadline; this.total = total; this.states = new HashMap<Integer, Integer>();
        // A later row with a repeated id overwrites the earlier one.
        for (int i = 0; i < states.size(); i++) { HeFuTierState s = states.get(i); this.states.put(s.id(), s.state()); }
    }
    public boolean known() { return known; } public long deadline() { return deadline; }
    /**
     * Tiers absent from the map report state 0.
     */
    public int total() { return total; } public int state(int id) { Integer v = states.get(id); return v == null ? 0 : v; }
    public long remaining(long now) { return known ? Math.max(0, deadline - now) : 0; }
    /**
     * An unknown state is never expired, even though its remaining time is 0.
     */
    public boolean expired(long now) { return known && remaining(now) <= 0; }
}
