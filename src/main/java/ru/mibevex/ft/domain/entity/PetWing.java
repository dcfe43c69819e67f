/*
 * Immutable record of one pet's wing: its pet id, level and experience, plus four separate times
 * counters (free, gold, super-gold and VIP). All values are set once in the constructor and only
 * read back through the accessors.
 */
package ru.mibevex.ft.domain.entity;

/**
 * The active pet's wing state.
 */
public final class PetWing {

    private final int petId;
    private final int level;
    private final int exp;
    private final int freeTimes;
    private final int goldTimes;
    private final int superGoldTimes;
    private final int vipTimes;

    /**
     * No checks are made, so zero or negative values are stored exactly as given.
     */
    public PetWing(int petId, int level, int exp, int freeTimes,
                   int goldTimes, int superGoldTimes, int vipTimes) {
        this.petId = petId;
        this.level = level;
        this.exp = exp;
        this.freeTimes = freeTimes;
        this.goldTimes = goldTimes;
        this.superGoldTimes = superGoldTimes;
        this.vipTimes = vipTimes;
    }

    public int petId() {
        return petId;
    }

    public int level() {
        return level;
    }

    public int exp() {
        return exp;
    }

    public int freeTimes() {
        return freeTimes;
    }

    public int goldTimes() {
        return goldTimes;
    }

    public int superGoldTimes() {
        return superGoldTimes;
    }

    public int vipTimes() {
        return vipTimes;
    }
}
