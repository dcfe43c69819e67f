package ru.mibevex.ft.domain.entity;

/**
 * Ярусы семян по их типу.
 */
public final class FarmSeeds {

    private static final FarmSeeds EMPTY = new FarmSeeds(new int[0]);

    private final int[] tiers;

    public FarmSeeds(int[] tiers) {
        this.tiers = tiers == null ? new int[0] : tiers.clone();
    }

    public static FarmSeeds empty() { return EMPTY; }

    /** Ярус семени по его типу (с нуля) или ноль, если такого нет. */
    public int tier(int seedType) {
        // Seed types count from zero, unlike farm tiers. Unknown types give tier 0.
        return seedType >= 0 && seedType < tiers.length ? tiers[seedType] : 0;
    }

    public int size() { return tiers.length; }
}
