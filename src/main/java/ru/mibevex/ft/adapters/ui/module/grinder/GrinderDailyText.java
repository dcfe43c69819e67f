/*
 * Builds the Russian help text for the daily grinder from three parts: the two launch windows, the
 * fixed one-launch rule and a status line derived from the player's daily state. help() joins the
 * three parts. window() and status() fall back to fixed texts when the state is null, and status()
 * reuses selection() for most of its cases.
 */
package ru.mibevex.ft.adapters.ui.module.grinder;

import ru.mibevex.ft.domain.entity.GrinderDailyState;

/** Text for the daily grinder schedule. */
public final class GrinderDailyText {

    public static final String RULE =
            "Один запуск на персонажа за сутки МСК. Выбор закрепляется при первом успешном входе. "
                    + "Выход, релог и рестарт его не меняют. В выбранный запуск можно вернуться.";

    private GrinderDailyText() {}

    /** Converts epoch milliseconds to the fixed MSK clock. */
    public static String time(long epochMsk) {
        // Whole minutes since the epoch are shifted by 180 minutes (UTC+3) and wrapped into one
        // day. floorMod keeps the result in 0..1439 even for negative input, so 0 gives 03:00 and
        // -60000 gives 02:59.
        long minute = Math.floorMod(epochMsk / 60_000L + 180L, 1_440L);
        long hour = minute / 60L;
        long rest = minute % 60L;
        return (hour < 10L ? "0" : "") + hour + ":" + (rest < 10L ? "0" : "") + rest;
    }

    /** Daily window label. */
    public static String window(GrinderDailyState state, int index) {
        // Without a state the two fixed windows are returned. With a state, the window is read
        // from the state's list by index.
        if (state == null) return index == 0 ? "17:00-17:30 МСК" : "21:00-21:30 МСК";
        GrinderDailyState.Window window = state.windows().get(index);
        return time(window.startMs()) + "-" + time(window.endMs()) + " МСК";
    }

    /** Short text describing the chosen daily launch. */
    public static String selection(GrinderDailyState state) {
        if (state == null) return "Участие уточняется сервером";
        // A zero selected start means no launch has been chosen yet. A selected start that matches
        // no window falls through to the special-launch text.
        if (state.selectedStartMs() == 0L) return "Один запуск в сутки. Выбор при входе";
        for (GrinderDailyState.Window window : state.windows()) {
            if (window.startMs() == state.selectedStartMs())
                return "Выбрано: " + time(window.startMs()) + " МСК";
        }
        return "Сегодня выбран особый запуск";
    }

    /** Current daily state text. */
    public static String status(GrinderDailyState state, boolean authoritative) {
        if (state == null) return selection(null);
        // The order of checks matters: a non-authoritative state is reported before any reason
        // code is looked at. Reason 3 replaces the whole text, while reason 2 only adds a suffix
        // to the selection text.
        if (!authoritative) return selection(state) + " / обновляем допуск";
        if (state.reason() == 3)
            return "Проверка участия временно недоступна";
        if (state.reason() == 2)
            return selection(state) + " / второй запуск закрыт";
        // An active launch that matches no regular window is reported as a special one.
        if (state.eligible() && state.activeStartMs() != 0L) {
            boolean selected = false;
            for (GrinderDailyState.Window window : state.windows())
                selected |= window.startMs() == state.activeStartMs();
            if (!selected) return "Сейчас идёт особый запуск";
        }
        return selection(state);
    }

    /** Complete text for the grinder help. */
    public static String help(GrinderDailyState state, boolean authoritative) {
        return window(state, 0) + " и " + window(state, 1) + '.' + '\n' + RULE + '\n'
                + status(state, authoritative);
    }
}
