/*
 * Static formulas for upgrading magic: cost grows with level and slot, and damage scales attack by
 * 5% per level.
 */
package ru.mibevex.ft.domain.service;

public final class MagicPricing {
    private static final int BASE_STEP = 5;
    private static final double DAMAGE_PER_LEVEL = 0.05;

    private MagicPricing() {}

    public static int upgradeCost(int level, int slotId) {
        int next = level + 1;
        int tier = level / 10 + 1;
        int step = tier * BASE_STEP;
        double slotFactor = slotId == 3 ? 2.0 : 1.0;
        // Level 0, slot 1: next 1, step 5, 5^1.01 ≈ 5.08, so 1 + 5.08 truncates to 6. Slot 3
        // doubles the power term, giving 11.
        return (int) (next + Math.pow(step, next / 100.0 + 1.0) * slotFactor);
    }

    public static int damage(int atk, int level) {
        return (int) (atk * (1.0 + (level - 1) * DAMAGE_PER_LEVEL));
    }

    public static int nextDamage(int atk, int level) {
        return (int) (atk * (1.0 + level * DAMAGE_PER_LEVEL));
    }
}
