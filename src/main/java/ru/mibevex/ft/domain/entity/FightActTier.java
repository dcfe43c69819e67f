package ru.mibevex.ft.domain.entity;

/**
 * Ступень награды: порог и награда.
 */
public final class FightActTier {

    /** Номер ступени главной награды. */
    public static final int MAIN_NO = 6;

    private final int no;
    private final int value;

    private final int[] reward;

    public FightActTier(int no, int value, int[] reward) {
        this.no = no;
        this.value = value;
        this.reward = reward;
    }

    public int no() {
        return no;
    }

    public int value() {
        return value;
    }

    public int[] reward() {
        return reward;
    }

    /** Это главная награда, а не обычная. */
    public boolean main() {
        // Only the tier number decides this. The threshold value plays no part.
        return no == MAIN_NO;
    }
}
