package ru.mibevex.ft.domain.entity;

/**
 * Конфиг фермы: лимиты, цена обновления и кратность по ярусам семени.
 */
public final class FarmCosts {

    /** Число ярусов семян. */
    public static final int TIERS = 6;

    private final int silverLimit;
    private final int goldLimit;

    private final int refreshGold;

    /** Множители ярусов, начиная с первого. */
    private final int[] tierMultipliers;

    public FarmCosts(int silverLimit, int goldLimit, int refreshGold, int[] tierMultipliers) {
        this.silverLimit = silverLimit;
        this.goldLimit = goldLimit;
        this.refreshGold = refreshGold;
        // A null array becomes empty. The clone keeps later edits to the caller's array out.
        this.tierMultipliers = tierMultipliers == null ? new int[0] : tierMultipliers.clone();
    }

    public static FarmCosts empty() {
        return new FarmCosts(0, 0, 0, new int[0]);
    }

    public int silverLimit() { return silverLimit; }

    public int goldLimit() { return goldLimit; }

    public int refreshGold() { return refreshGold; }

    /** Множитель яруса (с единицы); вне ряда - единица. */
    public int tierMultiplier(int tier) {
        // Tiers count from one: tier 1 reads index 0. Any tier outside the array gives 1, so an
        // unset tier leaves a cost unscaled.
        return tier >= 1 && tier <= tierMultipliers.length ? tierMultipliers[tier - 1] : 1;
    }
}
