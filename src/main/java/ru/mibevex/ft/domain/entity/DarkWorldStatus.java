package ru.mibevex.ft.domain.entity;

/** Состояние тёмного мира: сторона ({@code cat}), уровень, очки до следующего уровня,
 *  {@link #BONUS_COUNT} бонусов и таймеры. {@code cat} &lt; 0 — тёмная сторона. */
public final class DarkWorldStatus {

    /**
     * Levels are not capped here. maxLevel() treats any level at or above 10 with no points left
     * as the top.
     */
    public static final int MAX_LEVEL = 10;

    public static final int BONUS_COUNT = 10;

    private final int cat;
    private final int level;
    private final int pointsToNext;
    private final int[] bonus;
    private final int freeMinutesLeft;
    private final int darkOnline;

    public DarkWorldStatus(int cat, int level, int pointsToNext, int[] bonus,
                           int freeMinutesLeft, int darkOnline) {
        this.cat = cat;
        this.level = level;
        this.pointsToNext = pointsToNext;
        // Always a BONUS_COUNT-length copy. Extra input is dropped, missing slots stay 0, and null
        // gives all zeros.
        this.bonus = new int[BONUS_COUNT];
        if (bonus != null) System.arraycopy(bonus, 0, this.bonus, 0, Math.min(bonus.length, BONUS_COUNT));
        this.freeMinutesLeft = freeMinutesLeft;
        this.darkOnline = darkOnline;
    }

    public int cat() { return cat; }

    public int level() { return level; }

    /**
     * Neutral when no side is set or the level is 0 or below, even if cat is non-zero.
     */
    public boolean neutral() { return cat == 0 || level <= 0; }

    /**
     * Checks only the sign of cat, so a status at level 0 with cat < 0 is both dark and neutral.
     */
    public boolean dark() { return cat < 0; }

    /** Очков до следующего уровня, не меньше 0. */
    public int pointsToNext() { return Math.max(0, pointsToNext); }

    /** Достигнут максимальный уровень и очков до следующего не осталось. */
    public boolean maxLevel() { return level >= MAX_LEVEL && pointsToNext <= 0; }

    /** Бонус с индексом i; вне диапазона — 0. */
    public int bonus(int i) {
        // The range check avoids an index error. The stored array always has exactly BONUS_COUNT
        // slots.
        return i >= 0 && i < BONUS_COUNT ? bonus[i] : 0;
    }

    /** Осталось бесплатных минут, не меньше 0. */
    public int freeMinutesLeft() { return Math.max(0, freeMinutesLeft); }

    /** Минуты онлайна в тёмном мире, не меньше 0. */
    public int darkOnline() { return Math.max(0, darkOnline); }
}
