/*
 * Holds a guild party stage as an immutable value with an absolute end time. of() accepts a stage
 * from FEAST to CARNIVAL with a positive remaining duration and adds nowMs to get the deadline;
 * any other input returns the shared NONE instance, whose stage is 0. remainingMs and running then
 * measure against a later clock reading.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Guild party stage.
 *
 * <p>The remaining duration is converted to a deadline once on receipt.</p>
 */
public final class GuildPartyState {
    public static final int FEAST = 1;
    public static final int SOIREE = 2;
    public static final int FESTIVAL = 3;
    public static final int CARNIVAL = 4;
    private static final GuildPartyState NONE = new GuildPartyState(0, 0L);
    private final int stage;
    private final long endsAtMs;

    private GuildPartyState(int stage, long endsAtMs) {
        this.stage = stage;
        this.endsAtMs = endsAtMs;
    }

    public static GuildPartyState none() { return NONE; }

    public static boolean isStage(int value) { return value >= FEAST && value <= CARNIVAL; }

    public static GuildPartyState of(int stage, int remainingMs, long nowMs) {
        return isStage(stage) && remainingMs > 0
            ? new GuildPartyState(stage, nowMs + remainingMs)
            : NONE;
    }

    public int stage() { return stage; }
    public long endsAtMs() { return endsAtMs; }

    public int remainingMs(long nowMs) {
        if (stage == 0) return 0;
        final long remaining = endsAtMs - nowMs;
        // Clamped at zero, so a passed deadline reads as 0: with endsAt 10000 and now 12500 the
        // difference is -2500 and 0 is returned.
        return remaining > 0L ? (int) remaining : 0;
    }

    public boolean running(long nowMs) { return remainingMs(nowMs) > 0; }
}
