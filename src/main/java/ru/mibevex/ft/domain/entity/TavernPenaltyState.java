/*
 * Immutable tavern penalty snapshot with helpers that price buying it off by the hour and format a
 * remaining time.
 */
package ru.mibevex.ft.domain.entity;

/** Immutable snapshot штрафа таверны и расчёт стоимости выкупа. */
public final class TavernPenaltyState {
    public static final long HOUR_MS = 3_600_000L;
    public final long remainingMs, gold; public final int goldPerHour;
    public TavernPenaltyState(long remainingMs, int goldPerHour, long gold) {
        this.remainingMs = remainingMs; this.goldPerHour = goldPerHour; this.gold = gold;
    }
    public boolean valid() { return remainingMs >= 0 && goldPerHour > 0 && gold >= 0; }
    /**
     * Partial hours round up: 5,400,000 ms gives 1 + 1 = 2 hours, while exactly 7,200,000 ms gives
     * 2.
     */
    public long paidHours() { return remainingMs / HOUR_MS + (remainingMs % HOUR_MS == 0L ? 0 : 1); }
    public long cost(int hours) {
        long count = hours == 0 ? paidHours() : hours;
        // Zero hours means paying for the whole rounded-up remainder. Negative counts, or products
        // that would overflow a long, return Long.MAX_VALUE. This needs goldPerHour > 0, as
        // valid() checks; zero would divide by zero.
        return count < 0 || count > Long.MAX_VALUE / goldPerHour ? Long.MAX_VALUE : count * goldPerHour;
    }
    public static String time(long milliseconds) {
        // Rounds up to whole seconds and clamps negatives to zero. Hours are not padded: 3,661,500
        // ms becomes 3662 s, shown as "1:01:02".
        long seconds = Math.max(0L, milliseconds) / 1000L + (milliseconds > 0 && milliseconds % 1000 != 0 ? 1 : 0);
        return seconds / 3600L + ":" + two(seconds / 60L % 60L) + ":" + two(seconds % 60L);
    }
    private static String two(long value) { return value < 10 ? "0" + value : Long.toString(value); }
}
