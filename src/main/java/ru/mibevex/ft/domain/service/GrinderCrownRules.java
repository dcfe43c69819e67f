package ru.mibevex.ft.domain.service;

/**
 * Очки чести и бонусы за удержание короны Мясорубки.
 */
public final class GrinderCrownRules {

    /** Длительность удержания короны, мс. */
    public static final int HOLD_MS = 60_000;

    private GrinderCrownRules() {
    }

    /**
     * Очки чести на данной секунде удержания: с 5-й по 44-ю — каждые пять секунд,
     * с 45-й — каждую секунду.
     */
    public static int honourAtSecond(int sinceStartSeconds) {
        // Per hold this gives 1 at seconds 5 and 10, 2 at 15–25, 3 at 30–40, then 1 on each of
        // seconds 45–59. That is 32 points in total.
        if (sinceStartSeconds < 5 || sinceStartSeconds >= 60) return 0;
        if (sinceStartSeconds >= 45) return 1;
        if (sinceStartSeconds % 5 != 0) return 0;
        if (sinceStartSeconds >= 30) return 3;
        return sinceStartSeconds >= 15 ? 2 : 1;
    }

    /** Бонус за убийство в зависимости от времени, прошедшего с начала удержания. */
    public static int killBonus(int ageMs) {
        // Bands are [0, 5000) → 15, [5000, 30000) → 10, [30000, 60000) → 5, and 0 outside the
        // hold.
        if (ageMs < 0 || ageMs >= HOLD_MS) return 0;
        if (ageMs < 5_000) return 15;
        return ageMs < 30_000 ? 10 : 5;
    }
}
