package ru.mibevex.ft.adapters.ui.module.garden;

/**
 * The garden's texts and number formatting.
 */
public final class GardenText {

    private GardenText() {
    }

    private static final long SECOND = 1_000L;
    private static final long MINUTE = 60L * SECOND;
    private static final long HOUR = 60L * MINUTE;
    private static final long DAY = 24L * HOUR;

    /** The points line's prefix. */
    public static final String POINTS = "Очки: ";

    /** The window title. */
    public static final String TITLE = "Сад радости";

    /** The shop window's title. */
    public static final String SHOP_TITLE = "Магазин очков";

    /** The countdown's tip. */
    public static final String COUNTDOWN_TIP = "До конца события осталось";

    /** Shown when the time is not known. */
    public static final String TIME_UNKNOWN = "—";

    /** The remaining time as days, hours and minutes. */
    public static String countdown(long remaining) {
        // Example: 90 061 500 ms rounds to 90 062 s, giving 1 day, 1 hour and 1 minute. Leftover
        // seconds are dropped.
        long[] parts = split(remaining);
        return parts[0] + " дн. " + parts[1] + " ч. " + parts[2] + " мин.";
    }

    /** The progress line's tip. */
    public static final String PROGRESS_TIP = "Очки «Сада»: пополнение плюс любая трата золота, 1 золото = 1 очко";

    /** The points' tip. */
    public static final String POINTS_TIP = "Очки для обмена в магазине — их даёт только пополнение";

    /** Shown when the event is not running. */
    public static final String UNAVAILABLE = "Событие не проводится";

    /** The scale's filled share: every passed threshold counts as one span, the current span in proportion. */
    public static float fill(int score, int[] thresholds) {
        if (thresholds == null || thresholds.length == 0) return 0f;
        // Thresholds are expected in ascending order. The count stops at the first one not
        // reached.
        int filled = 0;
        while (filled < thresholds.length && score >= thresholds[filled]) filled++;
        // The span being filled now: from the last passed threshold (0 for the first) to the next.
        float part = 0f;
        if (filled < thresholds.length) {
            int from = filled > 0 ? thresholds[filled - 1] : 0;
            int to = thresholds[filled];
            // A zero-width span would divide by zero; it stays unfilled.
            if (to > from) part = (score - from) / (float) (to - from);
            // A score below the span's start, such as a negative score before the first threshold,
            // counts as an empty span.
            if (part < 0f) part = 0f;
        }
        // Example: thresholds {100, 300, 600} and score 200 give one passed threshold and part =
        // (200 - 100) / (300 - 100) = 0.5, so the fill is 1.5 / 3 = 0.5. At 600 or more the fill
        // is 1.
        return (filled + part) / thresholds.length;
    }

    /** The next threshold above {@code score}, 0 when every one is passed. */
    public static int next(int score, int[] thresholds) {
        if (thresholds == null) return 0;
        for (int i = 0; i < thresholds.length; i++) {
            // Returns the first threshold above the score, in array order.
            if (score < thresholds[i]) return thresholds[i];
        }
        return 0;
    }

    /** {@code days}, {@code hours}, {@code minutes} from the remainder, rounded to whole seconds. */
    private static long[] split(long millis) {
        // A negative remainder counts as zero. Adding half a second before dividing rounds to the
        // nearest second: 1 499 ms gives 1 s, and 1 500 ms gives 2 s.
        long seconds = ((millis < 0 ? 0 : millis) + SECOND / 2) / SECOND;
        return new long[]{
                seconds / (DAY / SECOND),
                seconds % (DAY / SECOND) / (HOUR / SECOND),
                seconds % (HOUR / SECOND) / (MINUTE / SECOND)
        };
    }

    /** {@code 1 234 567} — digits grouped by three with spaces, independent of the locale. */
    public static String grouped(int value) {
        String digits = Integer.toString(Math.abs(value));
        StringBuilder out = new StringBuilder();
        // The first group takes the leftover digits. 1234567 has 7 digits and head 1, giving 1 234
        // 567. 123456 gives head 0, widened to 3, giving 123 456.
        int head = digits.length() % 3;
        if (head == 0) head = 3;
        out.append(digits, 0, head);
        for (int i = head; i < digits.length(); i += 3) out.append(' ').append(digits, i, i + 3);
        // The sign goes in after grouping so it is not counted as a digit.
        if (value < 0) out.insert(0, '-');
        return out.toString();
    }

    /** {@code 1/4} — the shop's page number, without spaces around the slash. */
    public static String shopPage(int page, int pages) {
        return page + "/" + pages;
    }

    /** {@code x2} — a lot's count badge; empty for a single item. */
    public static String lotCount(int num) {
        // A count of 1, 0 or below shows no badge.
        return num > 1 ? "x" + num : "";
    }

    /** {@code 2 / 4} — a page number with spaces around the slash. */
    public static String page(int page, int pages) {
        return page + " / " + pages;
    }

    /** {@code 30 756 / 100 000} — the score against the next threshold; without one the score stands alone. */
    public static String progress(int score, int next) {
        String claimed = grouped(score);
        // A next of 0 or below means no threshold is left, so only the score is shown.
        return next > 0 ? claimed + " / " + grouped(next) : claimed;
    }
}
