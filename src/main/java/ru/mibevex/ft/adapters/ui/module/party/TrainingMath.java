/*
 * Converts the three trained stats into five derived attributes using class rates, lays them out
 * with the trained stats in the eight-row screen order named by TITLES, and gives the per-level
 * training point cap. row builds on derived, and the ROW_ constants index its trailing
 * trained-stat entries.
 */
package ru.mibevex.ft.adapters.ui.module.party;

import ru.mibevex.ft.domain.entity.JobRates;

/**
 * Derived class attributes and the training point cap.
 */
public final class TrainingMath {

    public static final int DERIVED = 5;
    public static final int ROWS = 8;
    public static final int ROW_INT = 5;
    public static final int ROW_MND = 6;
    public static final int ROW_DEX = 7;
    public static final int[] DERIVED_ATTRIBUTES = {4, 5, 7, 18, 14};
    public static final String[] TITLES = {
            "Атака", "Защита", "Скорость", "Меткость", "Уклонение", "Интеллект", "Дух", "Ловкость"};
    private static final int CAP_BASE = 20;
    private static final int CAP_PER_LEVEL = 6;
    private static final double HIT_BONUS = 0.6D;
    private static final double EVADE_BONUS = 0.5D;

    private TrainingMath() {}

    /** Returns the training point cap for one character level. */
    public static int cap(int level) {
        // Grows linearly with no clamp: level 10 gives 20 + 10 × 6 = 80, level 0 gives 20.
        return CAP_BASE + level * CAP_PER_LEVEL;
    }

    /** Applies class coefficients to the three trained stats. */
    public static int[] derived(JobRates r, int intelligence, int mind, int dexterity) {
        JobRates c = r == null ? JobRates.NONE : r;
        // A negative job id yields five zeros; a null rates object is replaced by JobRates.NONE
        // before this check.
        if (c.job() < 0) return new int[5];
        // Hit and evade add fixed bonuses to the class rate: dexterity 10 with hitRate 0.4 gives
        // floor(10 × 1.0) = 10, and evadeRate 0.3 gives floor(10 × 0.8) = 8.
        return new int[] {
            floor ((double) intelligence * c.atkRate()),
            floor ((double) mind * c.defRate()),
            floor ((double) dexterity * c.speedRate()),
            floor(dexterity * (c.hitRate() + HIT_BONUS)),
            floor(dexterity * (c.evadeRate() + EVADE_BONUS))};
    }

    /** Returns Атака/Защита/Скорость/Меткость/Уклонение/Интеллект/Дух/Ловкость in screen order. */
    public static int[] row(JobRates r, int intelligence, int mind, int dexterity) {
        int[] d = derived(r, intelligence, mind, dexterity);
        return new int[]{d[0], d[1], d[2], d[3], d[4], intelligence, mind, dexterity};
    }

    /** Whether any of the given deltas is negative. */
    public static boolean hasLoss(int[] deltas) {
        // A null array counts as having no loss.
        if (deltas == null) return false;
        for (int delta : deltas) if (delta < 0) return true;
        return false;
    }

    /**
     * Math.floor rounds toward negative infinity, so -1.5 becomes -2 rather than -1.
     */
    private static int floor(double addition) { return (int) Math.floor(addition); }
}
