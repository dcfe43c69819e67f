/*
 * Per-property enchant data: a weight, a minimum roll and a maximum roll for each of 15 item-level
 * tiers. The constructor normalizes all three arrays to exactly TIERS entries. tierOf turns an
 * item level into a tier 1..15, and the per-tier accessors turn that tier into an array index
 * through clamp. Two property ids override the stored name with fixed text constants, and
 * enchantable reports whether any tier can produce a roll.
 */
package ru.mibevex.ft.domain.entity;

/**
 * One property's effect ranges, stored per item-level tier.
 */
public final class PropertyEffect {

    /**
     * Property id that name() answers with COMBO_NAME instead of the stored name.
     */
    public static final int COMBO = 19;

    public static final String COMBO_NAME = "\u0421\u043e\u0432\u043c\u0435\u0441\u0442\u043d\u044b\u0439 \u0443\u0434\u0430\u0440";

    public static final String COMBO_DESCRIPTION =
            "\u041f\u043e\u0432\u044b\u0448\u0430\u0435\u0442 \u0448\u0430\u043d\u0441 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0443\u0434\u0430\u0440\u0430 \u0430\u043a\u0442\u0438\u0432\u043d\u043e\u0433\u043e \u043f\u0438\u0442\u043e\u043c\u0446\u0430.\n\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0448\u0430\u043d\u0441 \u2014 5%. \u041a\u0430\u0436\u0434\u0430\u044f \u0435\u0434\u0438\u043d\u0438\u0446\u0430 \u0440\u0435\u0439\u0442\u0438\u043d\u0433\u0430 \u0434\u0430\u0451\u0442 +0,01 \u043f\u0440\u043e\u0446\u0435\u043d\u0442\u043d\u043e\u0433\u043e \u043f\u0443\u043d\u043a\u0442\u0430.\n\u0423\u0447\u0438\u0442\u044b\u0432\u0430\u044e\u0442\u0441\u044f \u0436\u0438\u0432\u044b\u0435 \u0431\u043e\u0439\u0446\u044b \u0432 \u0441\u0442\u0440\u043e\u044e; \u0440\u0435\u0439\u0442\u0438\u043d\u0433 \u043f\u0438\u0442\u043e\u043c\u0446\u0430 \u0438 \u043a\u0440\u044b\u043b\u044c\u0435\u0432 \u0434\u043e\u0431\u0430\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043e\u0434\u0438\u043d \u0440\u0430\u0437.\n\u041e\u0431\u0449\u0438\u0439 \u0448\u0430\u043d\u0441 \u043d\u0435 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 100%. \u0411\u0435\u0437 \u0430\u043a\u0442\u0438\u0432\u043d\u043e\u0433\u043e \u043f\u0438\u0442\u043e\u043c\u0446\u0430 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u043d\u043e\u0433\u043e \u0443\u0434\u0430\u0440\u0430 \u043d\u0435\u0442.";

    /**
     * Property id that name() answers with REINFORCEMENT_NAME instead of the stored name.
     */
    public static final int REINFORCEMENT = 20;

    private final int id;

    public static final String REINFORCEMENT_NAME = "\u041f\u043e\u0434\u043a\u0440\u0435\u043f\u043b\u0435\u043d\u0438\u0435";

    public static final String REINFORCEMENT_DESCRIPTION =
            "\u041f\u043e\u0432\u044b\u0448\u0430\u0435\u0442 \u0448\u0430\u043d\u0441 \u043f\u043e\u043c\u043e\u0449\u0438 \u0437\u0432\u0451\u0437\u0434\u043d\u043e\u0433\u043e \u0434\u0443\u0445\u0430 \u043f\u043e\u0441\u043b\u0435 \u0445\u043e\u0434\u0430 \u0431\u043e\u0439\u0446\u0430.\n1 \u0435\u0434\u0438\u043d\u0438\u0446\u0430 \u0434\u0430\u0451\u0442 +0,01 \u043f\u0440\u043e\u0446\u0435\u043d\u0442\u043d\u043e\u0433\u043e \u043f\u0443\u043d\u043a\u0442\u0430 \u043a \u0448\u0430\u043d\u0441\u0443 (100 \u0435\u0434\u0438\u043d\u0438\u0446 = +1%).\n\u0414\u0443\u0445 \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d \u0432 \u0431\u043e\u0439. \u0423\u0440\u043e\u043d \u043e\u0442\u0434\u0435\u043b\u044c\u043d\u043e\u0433\u043e \u0443\u0434\u0430\u0440\u0430 \u043d\u0435 \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f.";

    private final String name;

    /** Number of item-level tiers the arrays carry, one per ten levels. */
    public static final int TIERS = 15;

    private final int[] weight;
    private final int[] min;
    private final int[] max;

    public PropertyEffect(int id, String name, int[] weight, int[] min, int[] max) {
        this.id = id;
        this.name = name;
        this.weight = pad(weight);
        this.min = pad(min);
        this.max = pad(max);
    }

    /**
     * Always returns a new TIERS-length array, which also detaches it from the caller's array. A
     * shorter input leaves trailing zeros, a longer one is cut to 15, and null gives all zeros.
     * Example: {3, 5} becomes [3, 5, 0, …, 0].
     */
    private static int[] pad(int[] values) {
        int[] a = new int[TIERS];
        if (values != null) {
            System.arraycopy(values, 0, a, 0, Math.min(values.length, TIERS));
        }
        return a;
    }

    public int id() {
        return id;
    }

    /** Displayed name; the reinforcement and combo effects use fixed names. */
    public String name() {
        // These id checks run before the stored name is used, so any name passed for ids 19 or 20
        // is never shown.
        if (id == PropertyEffect.REINFORCEMENT) {
            return REINFORCEMENT_NAME;
        }
        if (id == PropertyEffect.COMBO) {
            return COMBO_NAME;
        }
        return name;
    }

    /** Weight of tier {@code 1..15}. */
    public int weight(int tier) {
        // Tiers out of range clamp to the ends: tier 0 or below reads index 0, and tier 16 or
        // above reads index 14.
        return weight[PropertyEffect.clamp(tier)];
    }

    /** Smallest roll of tier {@code 1..15}. */
    public int min(int tier) {
        return min[PropertyEffect.clamp(tier)];
    }

    /** Largest roll of the tier, falling back to the nearest lower tier that has one. */
    public int max(int tier) {
        int i = PropertyEffect.clamp(tier);
        // Walks down past zero entries. Example: with max = [10, 20, 0, 0, …], tier 4 checks index
        // 3, then 2, then returns 20 from index 1. If every entry down to index 0 is zero, it
        // returns max[0], which is 0. min and weight have no such fallback.
        while (i > 0 && max[i] == 0) {
            i--;
        }
        return max[i];
    }

    /** Whether some tier has both a range and a weight. */
    public boolean enchantable() {
        for (int i = 0; i < TIERS; i++) {
            // Both values must be positive within the same tier; the fallback used by max(tier) is
            // not applied here.
            if (max[i] > 0 && weight[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /** The item-level tier {@code 1..15} for an item {@code level} — the last tier beyond level 140. */
    public static int tierOf(int level) {
        // Ceiling of level/10, with levels below 1 treated as 1. Example: levels 1..10 give tier
        // 1, 11 gives 2, 140 gives 14, and 141 or any higher level gives 15.
        int tier = (Math.max(level, 1) + 9) / 10;
        return Math.max(1, Math.min(TIERS, tier));
    }

    // tier 1..15 as an array index 0..14
    private static int clamp(int tier) {
        // Example: tier 1 maps to index 0 and tier 15 to index 14. Out-of-range tiers map to the
        // nearer end.
        return Math.max(0, Math.min(TIERS - 1, tier - 1));
    }
}
