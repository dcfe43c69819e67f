/*
 * Formats how much of a timed buff is left and picks a colour band for it. Callers pass the
 * remaining milliseconds. seconds() rounds them up to whole seconds, and caption, time and
 * deathTooltip all build on that rounding.
 */
package ru.mibevex.ft.domain.service;

/** Таймеры баффа пива и ослабления после смерти. */
public final class BuffTimer {
    public static final long DEATH_DURATION_MS = 10L * 60L * 1000L;
    public static final long BEER_DURATION_MS = 60L * 60L * 1000L;
    /**
     * Millisecond ticks taken from System.nanoTime, a monotonic source that ignores wall-clock
     * changes; it is typed as OnlineGiftClock.Ticks so it fits wherever that interface is
     * expected.
     */
    public static final OnlineGiftClock.Ticks CLOCK = () -> System.nanoTime() / 1_000_000L;
    private BuffTimer() {}

    public static long seconds(long milliseconds) {
        // Rounds up so that a partial second still shows: 1 ms gives 1, 1000 gives 1, 1001 gives
        // 2, and zero or negative gives 0.
        return milliseconds <= 0 ? 0 : 1 + (milliseconds - 1) / 1_000;
    }

    public static String caption(long milliseconds) {
        long total = seconds(milliseconds);
        if (total >= 3_600) {
            // From one hour up, only hours and minutes are shown: 3,725 s gives 1ч02м.
            return (total / 3_600) + "ч" + two((total / 60) % 60) + "м";
        }
        return two(total / 60) + ":" + two(total % 60);
    }

    public static String time(long milliseconds) {
        long total = seconds(milliseconds);
        String hours = total >= 3_600 ? two(total / 3_600) + ":" : "";
        return hours + two((total / 60) % 60) + ":" + two(total % 60);
    }

    private static String two(long value) {
        return value < 10 ? "0" + value : Long.toString(value);
    }

    public static String deathTooltip(boolean inAlakitasia, long remainingMs) {
        return "Ослабление после смерти: боевые характеристики отряда -50%.\n"
                + (inAlakitasia ? "Действует в Алакитасии." : "Сейчас не действует. Только в Алакитасии.")
                + "\nОсталось: " + time(remainingMs);
    }

    public enum Band { NONE, GREEN, ORANGE, RED }

    public static Band band(long remainingMs, long durationMs) {
        if (remainingMs <= 0 || durationMs <= 0) return Band.NONE;
        // Above half the duration is green, above a tenth is orange, and the rest is red: for the
        // 60-minute beer, 31 minutes left is green, 10 minutes orange, and 6 minutes or less red.
        if (remainingMs > durationMs / 2.0) return Band.GREEN;
        return remainingMs > durationMs / 10.0 ? Band.ORANGE : Band.RED;
    }
}
