package ru.mibevex.ft.domain.entity;

import java.util.Arrays;

/**
 * Цена входа в главу и шаги обновления списка рыцарей.
 */
public final class Act1Costs {

    /** Всего шагов обновления. */
    public static final int REFRESH_STEPS = 5;

    /**
     * Has no refresh steps, so refreshGold returns 0 for every step.
     */
    public static final Act1Costs NONE = new Act1Costs(0, 0, new int[0]);

    private final int cardItemId;
    private final int cardCount;
    /** Цена каждого шага обновления. */
    private final int[] refreshGold;

    public Act1Costs(int cardItemId, int cardCount, int[] refreshGold) {
        this.cardItemId = cardItemId;
        this.cardCount = cardCount;
        // The copy means later changes to the caller's array do not alter prices. Null counts as
        // no steps.
        this.refreshGold = refreshGold == null ? new int[0] : Arrays.copyOf(refreshGold, refreshGold.length);
    }

    public int cardItemId() {
        return cardItemId;
    }

    public int cardCount() {
        return cardCount;
    }

    /** Цена шага, вне диапазона даёт {@code 0}. */
    public int refreshGold(int step) {
        // With 3 prices, step 3 or -1 gives 0. The array length is not tied to REFRESH_STEPS.
        return step < 0 || step >= refreshGold.length ? 0 : refreshGold[step];
    }

    public int refreshStepCount() {
        return refreshGold.length;
    }
}
