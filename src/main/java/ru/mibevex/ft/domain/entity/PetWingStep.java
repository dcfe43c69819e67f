package ru.mibevex.ft.domain.entity;

/**
 * One reached step of a pet's wing.
 */
public final class PetWingStep {

    /** Number of {@link #stats} slots. */
    public static final int STATS = 10;

    /** Property codes of the stat slots, in slot order. */
    public static final int[] PROPERTY_IDS = {5, 6, 7, 10, 17, 18, 21, 14, 12, 13};

    private final int petId;
    private final int level;
    private final int avatarId;
    private final int exp;
    private final String color;
    private final int[] stats;

    public PetWingStep(int petId, int level, int avatarId, int exp, String color, int[] stats) {
        this.petId = petId;
        this.level = level;
        this.avatarId = avatarId;
        this.exp = exp;
        this.color = color;
        // A null stats array becomes STATS zeros, so stat() never sees null. A non-null array is
        // kept by reference, not copied, so later writes by the caller show through.
        this.stats = stats == null ? new int[STATS] : stats;
    }

    public int petId() {
        return petId;
    }

    public int level() {
        return level;
    }

    public int avatarId() {
        return avatarId;
    }

    public int exp() {
        return exp;
    }

    public String color() {
        return color;
    }

    /** The stat value at slot {@code index}; {@code 0} outside the slots. */
    public int stat(int index) {
        // The check uses the array's own length, so arrays shorter or longer than STATS are
        // accepted. Slots past a short array read as 0.
        return index >= 0 && index < stats.length ? stats[index] : 0;
    }
}
