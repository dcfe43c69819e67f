package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.LevelAwardState;

/**
 * Награды за достижение 5-го и 10-го уровня героя.
 */
public final class LevelAwardPlan {

    /** Награда за 5-й уровень. */
    public static final int FIVE = 5;
    /** Невыданных наград нет. */
    public static final int NONE = 0;
    /** Награда за 10-й уровень. */
    public static final int TEN = 10;

    private LevelAwardPlan() { }

    /**
     * Ближайшая невыданная награда: {@link #FIVE}, затем {@link #TEN};
     * {@link #NONE} — всё выдано.
     */
    public static int stage(final LevelAwardState state) {
        // A flag of 0 means the award has not been issued. Level 5 is offered before level 10 even
        // if the hero is already past 10.
        if (state.lv5Flag() == 0) {
            return FIVE;
        }
        if (state.lv10Flag() == 0) {
            return TEN;
        }
        return NONE;
    }

    /** Есть ли ещё невыданная награда. */
    public static boolean visible(final LevelAwardState state) {
        return stage(state) != NONE;
    }

    /** Можно ли забрать награду: она есть, запрос не ждёт ответа и уровень героя достаточен. */
    public static boolean claimable(final LevelAwardState state) {
        final int stage = stage(state);
        // The stage value equals the required hero level, so it is compared directly. pending
        // blocks a repeat claim until the reply arrives.
        return stage != NONE && !state.pending() && state.heroLevel() >= stage;
    }
}
