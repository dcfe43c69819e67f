package ru.mibevex.ft.domain.entity;

/**
 * Фермер: имя, цена и предметы по ярусам.
 */
public final class Farmer {

    public static final int SEED_EXP = 0;

    public static final int SEED_SILVER = 1;

    private final int id;

    private final String name;

    private final int getCost;

    /** Предметы по ярусам, начиная с первого. */
    private final int[] itemIds;

    public Farmer(int id, String name, int getCost, int[] itemIds) {
        this.id = id;
        this.name = name;
        this.getCost = getCost;
        this.itemIds = itemIds == null ? new int[0] : itemIds.clone();
    }

    public int id() { return id; }

    public String name() { return name; }

    public int getCost() { return getCost; }

    /**
     * Returns a copy, so editing the result leaves this farmer unchanged.
     */
    public int[] itemIds() { return itemIds.clone(); }

    /** Предмет яруса (с единицы); вне ряда - ноль. */
    public int itemOfTier(int tier) {
        // Tiers count from one: tier 1 reads the first item. Tiers out of range give item 0.
        return tier >= 1 && tier <= itemIds.length ? itemIds[tier - 1] : 0;
    }
}
