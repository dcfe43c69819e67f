package ru.mibevex.ft.adapters.ui.hud;

/**
 * The AFK tally the hud paints: the experience a run has earned and that
 * run's clock.
 */
public final class AfkTally {

    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_MINUTE = 60;

    private AfkTally() {
    }

    /**
     * The experience the running activity has earned so far, a tick at a time:
     * a partial tick earns nothing.
     *
     * @param seconds       how long the activity has run
     * @param tickIntervalS seconds between ticks
     * @param expPerTick    experience a tick credits
     * @return the running total
     */
    public static int experience(int seconds, int tickIntervalS, int expPerTick) {
        // A zero or negative interval would divide by zero, and negative run times would give
        // negative experience, so both count as nothing.
        if (tickIntervalS <= 0 || seconds <= 0) {
            return 0;
        }
        // Divides before multiplying, so a partial tick is dropped: 125 s at a 60 s interval and
        // 10 per tick gives 2 * 10 = 20.
        return seconds / tickIntervalS * expPerTick;
    }

    /**
     * The clock the AFK panel shows its run with; the hours appear once there
     * are any, and the sub-hour fields always keep their leading zero.
     *
     * @param seconds the elapsed time
     * @return [HH:]MM:SS, the hours absent under an hour
     */
    public static String time(int seconds) {
        int total = Math.max(seconds, 0);
        String hours = "";
        // Worked values: 125 gives "02:05" and 3725 gives "01:02:05". Runs of 100 hours or more
        // show three hour digits.
        if (total >= SECONDS_PER_HOUR) {
            hours = pad(total / SECONDS_PER_HOUR) + ":";
            total %= SECONDS_PER_HOUR;
        }
        return hours + pad(total / SECONDS_PER_MINUTE) + ":" + pad(total % SECONDS_PER_MINUTE);
    }

    private static String pad(int value) {
        return value < 10 ? "0" + value : Integer.toString(value);
    }

}
