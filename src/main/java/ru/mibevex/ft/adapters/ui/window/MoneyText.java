package ru.mibevex.ft.adapters.ui.window;

import java.util.function.Predicate;

/** Текст суммы: полное значение, а если не лезет — сокращённый вариант с единицей
 *  ("12,3 тыс."), а если не лезет и он — целая часть ("12 тыс."). */
public final class MoneyText {

    private static final long[] UNITS = {1_000_000_000_000L, 1_000_000_000L, 1_000_000L, 1_000L};
    private static final String[] NAMES = {"трлн", "млрд", "млн", "тыс."};

    private MoneyText() {
    }

    /** Полное значение, а если оно длиннее maxChars символов — сокращённое:
     *  "1,2 тыс.", "12,5 млрд". */
    public static String fit(long value, int maxChars) {
        // The length is measured in Java chars.
        return fit(value, text -> text.length() <= maxChars);
    }

    /** {@link #fit(long, int)} с произвольным признаком того, что текст влезает
     *  (например, по ширине в пикселях). */
    public static String fit(long value, Predicate<String> fits) {
        String full = String.valueOf(value);
        // Negative values always come back in full, because the shortened forms only handle
        // amounts of at least one unit.
        if (value < 0 || fits.test(full)) {
            return full;
        }
        // Only the largest unit not above the value is tried. If its whole-number form does not
        // fit either, the full number is returned and smaller units are never tried.
        for (int index = 0; index < UNITS.length; index++) {
            if (value < UNITS[index]) {
                continue;
            }
            String tenths = tenth(value, UNITS[index]) + " " + NAMES[index];
            if (fits.test(tenths)) {
                return tenths;
            }
            // даже с дробью не лезет — оставляем только целую часть
            String whole = (value / UNITS[index]) + " " + NAMES[index];
            return fits.test(whole) ? whole : full;
        }
        return full;
    }

    /** "1,2 тыс.", "3,4 млн", "12,5 млрд" — для мест, где под число мало места. */
    public static String compact(long value) {
        // Negative values are also returned here unchanged.
        if (value < 1_000) {
            return String.valueOf(value);
        }
        for (int index = 0; index < UNITS.length; index++) {
            if (value >= UNITS[index]) {
                return tenth(value, UNITS[index]) + " " + NAMES[index];
            }
        }
        return String.valueOf(value);
    }

    /** Одна цифра после запятой, без нулевой дроби ("2 млн", а не "2,0 млн"). */
    private static String tenth(long value, long unit) {
        long whole = value / unit;
        // The tenth is truncated, not rounded. For example, 12 399 with a unit of 1 000 gives
        // whole 12 and tenth (399*10)/1000 = 3, so the text is "12,3".
        long tenth = ((value % unit) * 10) / unit;
        return tenth == 0 ? String.valueOf(whole) : whole + "," + tenth;
    }
}
