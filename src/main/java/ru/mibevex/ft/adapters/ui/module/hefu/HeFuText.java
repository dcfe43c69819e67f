package ru.mibevex.ft.adapters.ui.module.hefu;

/** Texts of the HeFu event window. */
public final class HeFuText {
    public static final String TITLE = "Слияние серверов";
    public static final String COUNTDOWN_LABEL = "До конца события";
    public static final String TIME_LABEL = "Время события:";
    /** Value of the event-time row. */
    public static final String TIME_VALUE = "По таймеру";
    public static final String TERMS_LABEL = "Условия:";
    public static final String COLUMN_THRESHOLD = "Порог";
    public static final String COLUMN_REWARD = "Награда";
    public static final String STATE_LOCKED = "Не взят";
    public static final String STATE_MAILED = "Отправлено";
    public static final String STATE_LOCKED_FULL = "Порог ещё не взят";
    public static final String STATE_MAILED_FULL = "Награда отправлена почтой";
    /** Prefix of the coupon progress line. */
    public static final String TOTAL_PREFIX = "Накоплено";
    /** Trailing part of the coupon progress line, after the count. */
    public static final String TOTAL_SUFFIX = "купонов";
    /** Line shown when the remaining time is unknown. */
    public static final String TIME_UNKNOWN = "—";
    public static final String TIME_UNKNOWN_FULL = "Сколько осталось, ещё не известно";
    /** The event rules. */
    public static final String TERMS_LINE1 = "В дни события каждая трата приносит купоны: 1 золото = 1 купон.";
    public static final String TERMS_LINE2 = "После события 10 купонов вернут 1 золото, за пороги — сундук почтой.";
    public static final String UNAVAILABLE = "Мероприятие недоступно";

    private HeFuText() {
    }

    /** Short countdown: "x дн. y ч. z мин.". */
    public static String countdown(long remainder) {
        long[] parts = split(remainder);
        return parts[0] + " дн. " + parts[1] + " ч. " + parts[2] + " мин.";
    }

    /** The same countdown in words. */
    public static String countdownFull(long remainder) {
        long[] parts = split(remainder);
        return parts[0] + " дни " + parts[1] + " часы " + parts[2] + " минуты";
    }

    /** Splits milliseconds (negative counts as zero, rounded to seconds) into days, hours and minutes. */
    private static long[] split(long remainder) {
        // An elapsed countdown shows zeros instead of negative parts.
        long total = remainder >= 0L ? remainder : 0L;
        // Adding 500 rounds milliseconds to the nearest second, and the leftover seconds are then
        // dropped. Example: 90,061,500 ms becomes 90,062 s, which is 1 day, 1 h, 1 min.
        long seconds = (500L + total) / 1_000L;
        return new long[] {seconds / 86_400L, seconds % 86_400L / 3_600L, seconds % 3_600L / 60L};
    }

    public static String threshold(int cost) {
        return grouped(cost) + " золота";
    }

    public static String total(int unit) {
        return grouped(unit);
    }

    public static String state(int state) {
        // Only 0 means "not taken"; every other value reads as mailed.
        return state == 0 ? STATE_LOCKED : STATE_MAILED;
    }

    /** Long-form status, used as the hover tooltip. */
    public static String stateFull(int state) {
        return state == 0 ? STATE_LOCKED_FULL : STATE_MAILED_FULL;
    }

    /** Thousands grouping with spaces, e.g. 690000 is written 690 000. */
    static String grouped(int amount) {
        String digits = Integer.toString(Math.abs(amount));
        StringBuilder result = new StringBuilder();
        // The leading group takes the leftover digits, or a full three. Examples: 690000 gives
        // "690 000" and 1234567 gives "1 234 567".
        int first = digits.length() % 3;
        if (first == 0) {
            first = 3;
        }
        result.append(digits, 0, first);
        for (int i = first; i < digits.length(); i += 3) {
            result.append(' ').append(digits, i, i + 3);
        }
        // The sign is added after grouping so it never lands inside a digit group.
        if (amount < 0) {
            result.insert(0, '-');
        }
        return result.toString();
    }
}
