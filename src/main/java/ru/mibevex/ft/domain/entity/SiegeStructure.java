package ru.mibevex.ft.domain.entity;

/**
 * Live state of one destructible fortress structure: its npc id and health.
 */
public final class SiegeStructure {

    /** Npc id of the gate. */
    public static final int GATE_NPC_ID = 30005;

    /** Npc id of this structure. */
    private final int npcId;
    /** Remaining HP. */
    private final long hp;
    /** Maximum HP. */
    private final long maxHp;

    /**
     * Create a structure state record.
     *
     * @param npcId structure npc id
     * @param hp    remaining HP
     * @param maxHp maximum HP
     */
    public SiegeStructure(int npcId, long hp, long maxHp) {
        this.npcId = npcId;
        this.hp = hp;
        this.maxHp = maxHp;
    }

    /** @return structure npc id. */
    public int npcId() {
        return npcId;
    }

    /** @return remaining HP. */
    public long hp() {
        return hp;
    }

    /** @return maximum HP. */
    public long maxHp() {
        return maxHp;
    }

    /** @return {@code true} when the structure has no HP left. */
    public boolean destroyed() {
        // Negative HP also counts as destroyed.
        return hp <= 0L;
    }

    /**
     * @return the {@code [0..1]} health fraction ({@code hp / maxHp}), clamped; {@code 0}
     *         when the maximum HP is not positive.
     */
    public float healthFraction() {
        if (maxHp <= 0L) {
            return 0f;
        }
        // Division in double keeps long HP exact: 3000 of 12000 gives 0.25, and results outside
        // [0, 1] are clamped below.
        float f = (float) ((double) hp / maxHp);
        if (f < 0f) {
            return 0f;
        }
        if (f > 1f) {
            return 1f;
        }
        return f;
    }
}
