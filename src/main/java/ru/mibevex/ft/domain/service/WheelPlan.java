package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.WheelState;

/** Проверки колеса удачи: почему сейчас нельзя крутить и какой текст показать. */
public final class WheelPlan {
    /**
     * A single spin costs this much only when no tries are left.
     */
    public static final int SPIN_GOLD = 100;

    public static final int SERIES = 10;

    public static final String CONFIRM_GOLD = "Использовать " + SPIN_GOLD + " золота для розыгрыша?";

    private WheelPlan() {
    }

    /** Почему нельзя сделать одиночную попытку: без попыток она стоит SPIN_GOLD золота. */
    public static Refusal paidRefusal(WheelState state, int gold, boolean spinning) {
        // Checks run in order: closed, then spinning, then tries, then gold.
        if (!state.eventOpen()) {
            return Refusal.CLOSED;
        }
        if (spinning) {
            return Refusal.SPINNING;
        }
        // Any remaining try makes the spin free regardless of gold.
        if (state.count() >= 1) {
            return Refusal.NONE;
        }
        return gold >= SPIN_GOLD ? Refusal.NONE : Refusal.NO_GOLD;
    }

    /** Нужно ли спросить подтверждение перед тратой золота. */
    public static boolean asksBeforePaid(WheelState state, int gold) {
        // This asks only when the spin will take gold and the gold suffices. It ignores spinning.
        return state.eventOpen() && state.count() < 1 && gold >= SPIN_GOLD;
    }

    /** Серия требует не меньше SERIES попыток. */
    public static Refusal seriesRefusal(WheelState state, boolean spinning) {
        if (!state.eventOpen()) {
            return Refusal.CLOSED;
        }
        // Tries are checked before spinning here, so too few tries while spinning reports
        // NO_TRIES.
        if (state.count() < SERIES) {
            return Refusal.NO_TRIES;
        }
        return spinning ? Refusal.SPINNING : Refusal.NONE;
    }

    /** Бесплатная крутка готова, когда таймер истёк. */
    public static Refusal freeRefusal(WheelState state, long remain, boolean spinning) {
        if (!state.eventOpen()) {
            return Refusal.CLOSED;
        }
        if (spinning) {
            return Refusal.SPINNING;
        }
        // A remain of 0 or below means the free spin is ready.
        return remain > 0 ? Refusal.NO_FREE : Refusal.NONE;
    }

    /** Внутреннее колесо — только когда оно готово. */
    public static Refusal innerRefusal(WheelState state, boolean spinning) {
        if (!state.eventOpen()) {
            return Refusal.CLOSED;
        }
        if (spinning) {
            return Refusal.SPINNING;
        }
        return state.innerReady() ? Refusal.NONE : Refusal.NO_HAPPY;
    }

    /** Текст отказа; для остальных причин пустая строка. */
    public static String text(Refusal reason) {
        // A null reason throws NullPointerException.
        switch (reason) {
            case NO_TRIES:
                return "Текущие попытки розыгрыша меньше, чем " + SERIES;
            case NO_GOLD:
                return "Недостаточно золота";
            default:
                return "";
        }
    }

    public enum Refusal {NONE, SPINNING, NO_TRIES, NO_GOLD, NO_FREE, NO_HAPPY, CLOSED}
}
