package ru.mibevex.ft.boundary.domain.usecase;

/**
 * The bounty refresh timer.
 */
public interface BountyUseCase {

    /** Sets the timer from the remaining milliseconds reported by the server. */
    void onRefreshTimer(int millis);

    /** false before the timer has been reported. */
    boolean timerKnown();

    /** Milliseconds until the next refresh. */
    long remainingMillis();

    /** Finishes {@code missionId} now. */
    void finishNow(int missionId);

    void refresh();
}
