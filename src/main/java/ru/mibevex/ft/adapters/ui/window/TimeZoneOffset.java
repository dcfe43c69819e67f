package ru.mibevex.ft.adapters.ui.window;

import java.util.Date;

/** Смещение местного часового пояса от UTC в минутах (к востоку — плюс). */
public final class TimeZoneOffset {

    private TimeZoneOffset() {
    }

    public static int minutes() {
        try {
            // Date returns UTC minus local time, so the sign is flipped. For example, UTC+3 gives
            // -180, which becomes 180.
            return -new Date().getTimezoneOffset();
        } catch (Throwable ignored) {
            return 0; // пояс не узнать — считаем UTC
        }
    }
}
