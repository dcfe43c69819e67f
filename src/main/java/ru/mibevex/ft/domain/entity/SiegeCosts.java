package ru.mibevex.ft.domain.entity;

/**
 * Siege costs: cooldown clearing prices, the bomb skill and its per-day multipliers.
 */
public final class SiegeCosts {

    /** Highest bomb level. */
    public static final int MAX_BOMB_LEVEL = 7;

    /** No costs known. */
    public static final SiegeCosts NONE = new SiegeCosts(0, 0, 0, new float[0]);

    private final int clearDeathCdGold;
    private final int clearBossCdGold;
    private final int bombSkillId;
    private final float[] dayMultipliers;

    public SiegeCosts(int clearDeathCdGold, int clearBossCdGold, int bombSkillId, float[] dayMultipliers) {
        this.clearDeathCdGold = clearDeathCdGold;
        this.clearBossCdGold = clearBossCdGold;
        this.bombSkillId = bombSkillId;
        // A null array becomes empty. The clone keeps later writes to the caller's array out of
        // these costs.
        this.dayMultipliers = dayMultipliers == null ? new float[0] : dayMultipliers.clone();
    }

    public int clearDeathCdGold() {
        return clearDeathCdGold;
    }

    public int clearBossCdGold() {
        return clearBossCdGold;
    }

    public int bombSkillId() {
        return bombSkillId;
    }

    /** The bomb multiplier for the given day, capped at the last known day; 0 when unknown. */
    public float bombMultiplier(int days) {
        if (days <= 0 || dayMultipliers.length == 0) return 0f;
        // Days past the table reuse its last entry. With 3 multipliers, day 2 uses index 1, and
        // days 3 and 5 both use index 2.
        int index = Math.min(days, dayMultipliers.length) - 1;
        return dayMultipliers[index];
    }

    /** One bomb level per day held, capped at {@link #MAX_BOMB_LEVEL}. */
    public static int bombLevel(int days) {
        if (days <= 0) return 0;
        // Day 3 gives level 3, and day 10 is capped at level 7.
        return Math.min(days, MAX_BOMB_LEVEL);
    }

    /** Number of days with a known multiplier. */
    public int dayCount() {
        return dayMultipliers.length;
    }
}
