package ru.mibevex.ft.boundary.domain.usecase;

/**
 * The bounty refresh timer.
 */
public interface BountyUseCase {

    /** Sets the timer from the remaining seconds reported by the server. */
    void onRefreshTimer(int remainingSeconds);

    /** false before the timer has been reported. */
    boolean timerKnown();

    /** Milliseconds until the next refresh. */
    long remainingMillis();

    /** Finishes now for {@code price}. */
    void finishNow(int price);

    /**
     * The timer is set in seconds but read in milliseconds: a reported 90 reads as 90,000.
     */
    void refresh();
}
