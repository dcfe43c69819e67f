/*
 * Formats epoch milliseconds as day.month.year hour:minute, using a Calendar in the default time
 * zone and locale, with two-digit padding on every field except the year.
 */
package ru.mibevex.ft.adapters.ui.window;

/** Wall-clock timestamps in the dd.MM.yyyy HH:mm form. */
public final class DateText {
    private DateText() {
    }

    public static String format(final long millis) {
        final var c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar months count from zero, hence the +1; the year is printed unpadded.
        return two(c.get(java.util.Calendar.DAY_OF_MONTH)) + "." + two(c.get(java.util.Calendar.MONTH) + 1) + "."
                + c.get(java.util.Calendar.YEAR) + " " + two(c.get(java.util.Calendar.HOUR_OF_DAY)) + ":"
                + two(c.get(java.util.Calendar.MINUTE));
    }

    private static String two(final int v) {
        // For example, 7 becomes "07", while 10 and above are returned unchanged.
        return v < 10 ? "0" + v : String.valueOf(v);
    }
}
