/*
 * Holds whether the player may join the Grinder today, together with server time, a Moscow-day
 * number, selected and active start times, and exactly two time windows. The constructor requires
 * eligible to be true exactly when reason is OK. nextBoundaryMs gives the nearest later moment at
 * which this state can change: the next Moscow midnight or a window edge.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Допуск к Мясорубке на текущие сутки и окна её проведения. */
public final class GrinderDailyState {

    /**
     * Codes stored in reason; the constructor accepts only the range OK..STORAGE_UNAVAILABLE.
     */
    public static final int OK = 0;
    public static final int CLOSED = 1;
    public static final int OTHER_SELECTED = 2;
    public static final int STORAGE_UNAVAILABLE = 3;

    public static final class Window {
        private final long startMs;
        private final long endMs;
        private final int state;

        public Window(long startMs, long endMs, int state) {
            // A window needs a positive start, an end after the start, and a state from 0 to 2.
            if (startMs <= 0L || endMs <= startMs || state < 0 || state > 2) {
                throw new IllegalArgumentException("Некорректное окно Мясорубки");
            }
            this.startMs = startMs;
            this.endMs = endMs;
            this.state = state;
        }

        public long startMs() { return startMs; }
        public long endMs() { return endMs; }
        public int state() { return state; }
    }

    private final long serverTimeMs;
    private final int moscowDay;
    private final long selectedStartMs;
    private final long activeStartMs;
    private final List<Window> windows;
    private final boolean eligible;
    private final int reason;

    public GrinderDailyState(long serverTimeMs, int moscowDay, long selectedStartMs,
                             long activeStartMs, List<Window> windows, boolean eligible, int reason) {
        // moscowDay is checked only as a number between 20000101 and 29991231. There must be
        // exactly two windows, and the first must end no later than the second starts; start times
        // may be zero.
        if (serverTimeMs <= 0L || moscowDay < 20000101 || moscowDay > 29991231
                || selectedStartMs < 0L || activeStartMs < 0L || windows == null || windows.size() != 2
                || windows.get(0).endMs() > windows.get(1).startMs()
                || reason < OK || reason > STORAGE_UNAVAILABLE || eligible != (reason == OK)) {
            throw new IllegalArgumentException("Некорректный допуск Мясорубки");
        }
        this.serverTimeMs = serverTimeMs;
        this.moscowDay = moscowDay;
        this.selectedStartMs = selectedStartMs;
        this.activeStartMs = activeStartMs;
        // Copied into a read-only list so the caller's list cannot change the state later.
        this.windows = Collections.unmodifiableList(new ArrayList<>(windows));
        this.eligible = eligible;
        this.reason = reason;
    }

    public long serverTimeMs() { return serverTimeMs; }
    public int moscowDay() { return moscowDay; }
    public long selectedStartMs() { return selectedStartMs; }
    public long activeStartMs() { return activeStartMs; }
    public List<Window> windows() { return windows; }
    public boolean eligible() { return eligible; }
    public int reason() { return reason; }

    /** Ближайшая граница после серверного времени: московская полночь (UTC+3) или начало/конец окна. */
    public long nextBoundaryMs() {
        long day = 86400000L;
        long msk = 3L * 60L * 60L * 1000L;
        // Shifts to UTC+3, takes the start of the next day and shifts back. Example: serverTimeMs
        // 90 000 000 plus 10 800 000 is 100 800 000, floorDiv gives 1, next day 2 times 86 400 000
        // is 172 800 000, minus 10 800 000 gives 162 000 000.
        long next = (Math.floorDiv(serverTimeMs + msk, day) + 1L) * day - msk;
        // Only edges strictly after server time count, so a window start or end earlier than the
        // next midnight replaces it.
        for (Window window : windows) {
            if (window.startMs > serverTimeMs) next = Math.min(next, window.startMs);
            if (window.endMs > serverTimeMs) next = Math.min(next, window.endMs);
        }
        return next;
    }
}
