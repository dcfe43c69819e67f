package ru.mibevex.ft.domain.entity;

/**
 * A role buff with an absolute expiry time.
 */
public final class TimedBuff {

    /**
     * Known buff ids, compared against id(); the constructor also accepts any other id.
     */
    public static final int BEER_DARK = 10;
    public static final int BEER_LAGER = 11;
    public static final int BEER_STOUT = 12;

    public static final int SOLAR_STRENGTH = 13;
    public static final int SOLAR_MIND = 14;
    public static final int SOLAR_AGILITY = 15;

    private final int id;
    private final int value;
    private final long endsAtMs;

    /**
     * @param id       buff id
     * @param value    buff value
     * @param endsAtMs absolute expiry time in milliseconds
     */
    public TimedBuff(int id, int value, long endsAtMs) {
        this.id = id;
        this.value = value;
        this.endsAtMs = endsAtMs;
    }

    public int id() {
        return id;
    }

    public int value() {
        return value;
    }

    public long endsAtMs() {
        return endsAtMs;
    }

    /** Remaining time at {@code nowMs}; negative once the buff has run out. */
    public long remainingMs(long nowMs) {
        return endsAtMs - nowMs;
    }
}
