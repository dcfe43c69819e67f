package ru.mibevex.ft.adapters.ui.module.guild;

/**
 * Форматирование данных гильдии для показа: числа с разрядами и время последнего входа.
 */
public final class GuildPresentation {

    private GuildPresentation() {
    }

    /** Число с пробелами между группами по три цифры. */
    public static String number(final long value) {
        final String digits = Long.toString(value);
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before position i when the digits from i to the end number a multiple
            // of three, but never right after a minus sign. For example, 1234567 gives "1 234 567"
            // and -1234 gives "-1 234".
            if (i > 0 && digits.charAt(i - 1) != '-'
                    && (digits.length() - i) % 3 == 0) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    /**
     * Последний вход: «Сейчас» для игрока в сети, «—» без метки времени, иначе дата и время
     * метки, сдвинутой на {@code offsetMinutes}.
     *
     * @return {@code "Сейчас"}, {@code "—"}, либо {@code ДД.ММ.ГГГГ\nЧЧ:ММ}
     */
    public static String lastOnline(final boolean online, final long seconds,
                                    final int offsetMinutes) {
        if (online) {
            return "Сейчас";
        }
        if (seconds <= 0) {
            return "—";
        }
        // floorDiv keeps negative offsets correct. For example, 60 s with offset -120 gives day -1
        // at minute 1321, which is 22:01.
        final long minutes = Math.floorDiv(seconds, 60L) + offsetMinutes;
        final long epochDay = Math.floorDiv(minutes, 1440L);
        final int minuteOfDay = (int) (minutes - 1440L * epochDay);
        // Дни от эпохи в гражданскую дату (григорианский календарь).
        final long z = epochDay + 719468L;
        // An era is 400 years, which is 146097 days.
        final long era = Math.floorDiv(z, 146097L);
        final long dayOfEra = z - (era * 146097L);
        final long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524
                - dayOfEra / 146096) / 365;
        long year = yearOfEra + (era * 400);
        final long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        final long mp = (5 * dayOfYear + 2) / 153;
        final int date = (int) (dayOfYear - ((153 * mp + 2) / 5) + 1);
        // Months are counted from March, so January and February fall in the following year. That
        // is why the year is incremented below.
        final int month = (int) (mp < 10 ? mp + 3 : mp - 9);
        if (month <= 2) {
            year += 1;
        }
        return two(date) + '.' + two(month) + '.' + year + '\n'
                + two(minuteOfDay / 60) + ':' + two(minuteOfDay % 60);
    }

    /** Две цифры с нулём впереди. */
    private static String two(final int digits) {
        return digits < 10 ? "0" + digits : String.valueOf(digits);
    }
}
