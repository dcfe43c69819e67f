package ru.mibevex.ft.domain.entity;

/**
 * Участок грядки в конкретной фазе. {@code readyAtMs} - момент созревания, ноль - не задан.
 */
public final class FarmLand {

    /**
     * Values of state(). FOR_SALE and GROWING below are state values as well.
     */
    public static final int LOCKED = 0;
    public static final int EMPTY = 1;
    public static final int READY = 2;

    /** Участок выставлен на продажу. */
    public static final int FOR_SALE = -1;

    /** Посадка растёт. */
    public static final int GROWING = 3;

    /** Ничего не посажено. */
    public static final int NO_SEED = -1;

    private final int position;
    private final int state;
    private final int seedType;
    private final long readyAtMs;

    public FarmLand(int position, int state, int seedType, long readyAtMs) {
        this.position = position;
        this.state = state;
        this.seedType = seedType;
        this.readyAtMs = readyAtMs;
    }

    public int position() { return position; }

    public int state() { return state; }

    public int seedType() { return seedType; }

    /** Момент созревания, мс. */
    public long readyAtMs() { return readyAtMs; }

    /** Остаток роста в мс на момент {@code serverNowMs}; не меньше нуля. */
    public long remainingMs(long serverNowMs) {
        // A zero ready time means no timer, so nothing remains whatever the clock says.
        if (readyAtMs == 0) {
            return 0;
        }
        long remaining = readyAtMs - serverNowMs;
        // Past the ready time the result stays zero. For example, ready at 5000 and now 7000 gives
        // 0.
        return remaining < 0 ? 0 : remaining;
    }

    /** Растущая посадка, время которой уже вышло. */
    public boolean grownUp(long serverNowMs) {
        // Only GROWING lands qualify. A GROWING land with zero ready time counts as grown at once.
        return state == GROWING && remainingMs(serverNowMs) <= 0;
    }
}
