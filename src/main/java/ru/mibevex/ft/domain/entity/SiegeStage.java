package ru.mibevex.ft.domain.entity;

/**
 * The fortress stage of a siege.
 */
public enum SiegeStage {
    /** No stage. */
    NONE,
    /** Stage 1 — the guards. */
    GUARDS,
    /** Stage 2 — the towers. */
    TOWERS,
    /** Stage 3 — the crystal. */
    CRYSTAL;

    /**
     * The stage a placement maps to: place {@code 1-2} the guards, {@code 3-4} the towers,
     * anything above the crystal, and a non-positive place no stage.
     *
     * @param place the placement, or {@code 0} when unplaced
     * @return the matching stage, or {@link #NONE} when unplaced
     */
    public static SiegeStage byPlace(int place) {
        if (place <= 0) {
            return NONE;
        }
        return place <= 2 ? GUARDS : place <= 4 ? TOWERS : CRYSTAL;
    }

    /**
     * @return the stage number: {@code 1} guards, {@code 2} towers, {@code 3} crystal,
     *         {@code 0} none.
     */
    public int number() {
        // Relies on declaration order NONE, GUARDS, TOWERS, CRYSTAL (ordinals 0 to 3); reordering
        // or inserting constants changes the stage numbers.
        return this == NONE ? 0 : ordinal();
    }

    /**
     * @return {@code true} for the guards and towers stages, while the gate still stands.
     */
    public boolean gateStanding() {
        // CRYSTAL and NONE both report false.
        return this == GUARDS || this == TOWERS;
    }
}
