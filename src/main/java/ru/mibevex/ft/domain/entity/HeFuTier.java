package ru.mibevex.ft.domain.entity;

/** Immutable HeFu tier. A tier with zero cost is hidden. */
public final class HeFuTier {
    private final int id; private final int totalCost; private final int[] reward;
    public HeFuTier(int id, int totalCost, int[] reward) { this.id = id; this.totalCost = totalCost; this.reward = reward; }
    public int id() { return id; } public int totalCost() { return totalCost; } public int[] reward() { return reward; }
    /**
     * Only a zero cost hides the tier. Any other cost, negative included, counts as visible.
     */
    public boolean visible() { return totalCost != 0; }
}
