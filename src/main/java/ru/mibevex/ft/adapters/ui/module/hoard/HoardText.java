package ru.mibevex.ft.adapters.ui.module.hoard;

import java.util.Calendar;

/** Тексты окна Клада. */
public final class HoardText {

    /** Прочерк, пока время события не известно. */
    public static final String TIME_UNKNOWN = "—";
    /** Текст тултипа, пока время события не известно. */
    public static final String TIME_UNKNOWN_FULL = "Сколько осталось, ещё не известно";

    public static final String NOT_OPENED = "Не открыт";

    public static final String TITLE = "Клад Дракона";

    /** Подсказка к оставшемуся времени события. */
    public static final String COUNTDOWN_TIP = "До конца события осталось";
    /** Подсказка к периоду события. */
    public static final String PERIOD_TIP = "Событие";

    /**
     * Units are milliseconds.
     */
    private static final long SECOND = 1_000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private HoardText() {
    }

    /** «%s дн. %s ч. %s мин.» — оставшееся время события. */
    public static String countdown(long remainingMs) {
        long[] time = split(remainingMs);
        // Days are not capped, so long events show large day counts.
        return time[0] + " дн. " + time[1] + " ч. " + time[2] + " мин.";
    }

    /** Полная форма для тултипа: «%s дни %s часы %s минуты». */
    public static String countdownFull(long remainingMs) {
        long[] time = split(remainingMs);
        return time[0] + " дни " + time[1] + " часы " + time[2] + " минуты";
    }

    /** Дни, часы, минуты: секунды не показываются. */
    private static long[] split(long remainingMs) {
        // Negative input, meaning the event is already over, shows as zero.
        long total = Math.max(0, remainingMs);
        // Rounds to the nearest second (59 500 ms becomes 60 s), but minutes are then truncated:
        // 119 s shows as 1 min.
        total = (total + 500) / SECOND;
        // 90 061 000 ms gives 90 061 s, which is 1 day, 1 h and 1 min (the remaining 1 s is
        // dropped).
        return new long[]{total / (DAY / SECOND), total % (DAY / SECOND) / (HOUR / SECOND), total % (HOUR / SECOND) / (MINUTE / SECOND)};
    }

    /** Время до начала события: «До начала: %s». */
    public static String startsIn(long remainingMs) {
        return "До начала: " + countdown(remainingMs);
    }

    /** Период события dd.mm.yyyy — dd.mm.yyyy. */
    public static String period(long startDate, long endDate) {
        return date(startDate) + " — " + date(endDate);
    }

    /** Сколько пополнено и сколько ещё нужно до следующего процента возврата. */
    public static String rebateNext(int totalExpense, int remaining, int nextPercent) {
        return "Пополнено " + grouped(totalExpense) + " золота."
                + " Ещё " + grouped(remaining) + " золота — и возврат станет "
                + nextPercent + " %.";
    }

    /** Достигнут максимальный процент возврата. */
    public static String rebateMax(int totalExpense, int maxPercent) {
        return "Пополнено " + grouped(totalExpense) + " золота."
                + " Возврат " + maxPercent + " % — это максимум.";
    }

    /** «Пополнено\n%s золота». */
    public static String depositedToday(int goldToday) {
        return "Пополнено\n" + grouped(goldToday) + " золота";
    }

    /** «Возврат\n%s золота». */
    public static String rebate(int rebate) {
        return "Возврат\n" + grouped(rebate) + " золота";
    }

    public static final String UNAVAILABLE = "Мероприятие недоступно";
    /** Возврат ещё не получен. */
    public static final String NO_REBATE = "Возврат\nне получен";

    /** Дата как dd.mm.yyyy. */
    private static String date(long timestamp) {
        // Uses the device's default time zone, so the same timestamp can give a different date on
        // another device.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        return two(date.get(Calendar.DAY_OF_MONTH)) + "." + two(date.get(Calendar.MONTH) + 1) + "."
                + date.get(Calendar.YEAR);
    }

    /**
     * Pads single digits: 5 becomes "05".
     */
    private static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Число с пробелом как разделителем тысяч. */
    public static String grouped(int value) {
        String digits = Integer.toString(Math.abs(value));
        StringBuilder text = new StringBuilder();
        // The first group holds the leftover digits: 1234567 gives head 1, so "1 234 567"; 123456
        // gives 0, which is treated as a full group, so "123 456".
        int head = digits.length() % 3;
        if (head == 0) {
            head = 3;
        }
        text.append(digits, 0, head);
        for (int index = head; index < digits.length(); index += 3) {
            text.append(' ').append(digits, index, index + 3);
        }
        if (value < 0) {
            // The sign is added after grouping so it is not counted as a digit.
            text.insert(0, '-');
        }
        return text.toString();
    }
}
