package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.OnlineGift;

/**
 * Follows one {@link OnlineGift} and turns its absolute deadline into what a
 * client can show: whether it is claimable and the time left for a countdown.
 * The clock is injected, so a test can fix the time.
 */
public final class OnlineGiftClock {

    private static final float MILLIS = 1000f;

    private final Ticks ticks;
    private OnlineGift gift;
    /**
     * Taken from the gift at follow time. 0 means no timer.
     */
    private long deadline;

    public OnlineGiftClock() {
        this(Ticks.SYSTEM);
    }

    public OnlineGiftClock(final Ticks ticks) {
        this.ticks = ticks;
    }

    /** Start following this gift; {@code null} stops the countdown. */
    public void follow(final OnlineGift gift) {
        this.gift = gift;
        this.deadline = gift == null ? 0L : gift.deadlineMs();
    }

    /** True once the gift can be claimed. */
    public boolean claimable() {
        // Claimability is the gift's own rule and is not derived from remainingMs.
        return gift != null && gift.claimable(ticks.millis());
    }

    /** The milliseconds left on the timer; {@code 0} once it has run out or when there is no timer. */
    public int remainingMs() {
        if (deadline == 0L) {
            return 0;
        }
        final long left = deadline - ticks.millis();
        if (left <= 0L) {
            return 0;
        }
        // Clamped to int, so a deadline more than about 24.8 days away reads as Integer.MAX_VALUE.
        return left > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) left;
    }

    /** The same countdown rounded to whole seconds. */
    public int remainingSeconds() {
        // Rounds to the nearest second: 1499 ms shows 1 and 1500 ms shows 2.
        return Math.round(remainingMs() / MILLIS);
    }

    /** A millisecond source; tests substitute a fixed time instead of the wall clock. */
    public interface Ticks {
        long millis();

        /**
         * The wall clock, so a change of system time moves the countdown.
         */
        Ticks SYSTEM = new Ticks() {
            @Override
            public long millis() {
                return System.currentTimeMillis();
            }
        };
    }
}
