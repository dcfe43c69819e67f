/*
 * Carries one solar trial event as public final fields: event code, status, trial, difficulty, run
 * id, remaining milliseconds, three generic arguments and a byte payload.
 */
package ru.mibevex.ft.domain.entity;

/** Snapshot of one solar trial event. */
public final class SolarTrialSnapshot {

    /**
     * The three constant groups reuse the numbers 1 to 6, so a code has meaning only against the
     * field it is compared with.
     */
    public static final int STATE = 1, ARROW = 2, AGILITY = 3, RESULT = 4, ERROR = 5, SPAWN = 6;
    public static final int SPIKES = 1, TRAP_WARNING = 2, TRAP_FIRE = 3;
    public static final int STRENGTH = 1, MIND = 2;

    public final int event;
    public final int status;
    public final int trial;
    public final int difficulty;
    public final int runId;
    public final int remainingMs;
    public final int arg0;
    public final int arg1;
    public final int arg2;
    /**
     * The final field still lets any holder change the array's bytes.
     */
    public final byte[] payload;

    /**
     * The payload must not be null, because cloning it throws NullPointerException.
     */
    public SolarTrialSnapshot(int event, int status, int trial, int difficulty, int runId, int remainingMs,
                              int arg0, int arg1, int arg2, byte[] payload) {
        this.event = event;
        this.status = status;
        this.trial = trial;
        this.difficulty = difficulty;
        this.runId = runId;
        this.remainingMs = remainingMs;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        // Keep a private copy of the payload.
        this.payload = payload.clone();
    }
}
