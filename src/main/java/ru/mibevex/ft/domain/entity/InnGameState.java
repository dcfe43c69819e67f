package ru.mibevex.ft.domain.entity;

/** Current inn mini-game run. */
public final class InnGameState {
    /** Game modes. */
    public static final int MODE_MANUAL = 0;
    public static final int MODE_SERIES = 1;
    public static final int MODE_GUARANTEED = 2;

    /** Rounds after which a non-manual run stops on its own. */
    public static final int SERIES_ROUNDS = 10;

    private final int mode;
    private final int moneyType;
    private final int step;
    private final InnGameRound last;
    private final boolean finished;

    /** Rounds played in this run. */
    private final int roundsPlayed;

    public InnGameState(int mode, int moneyType, int step, InnGameRound last, boolean finished,
            int roundsPlayed) {
        this.mode = mode;
        this.moneyType = moneyType;
        this.step = step;
        this.last = last;
        this.finished = finished;
        this.roundsPlayed = roundsPlayed;
    }

    /**
     * Fresh run: step 0, no last round, not finished and zero rounds played.
     */
    public static InnGameState entered(int mode, int moneyType) {
        return new InnGameState(mode, moneyType, 0, null, false, 0);
    }

    /**
     * Returns a new state and leaves this one unchanged. A null round throws. Example: a series
     * run with 9 rounds played ends on its next round, even on a draw at step 2.
     */
    public InnGameState advanced(InnGameRound round) {
        final int played = roundsPlayed + 1;
        // Ends on a loss, on a non-draw from step 5 on, or after SERIES_ROUNDS in a non-manual mode.
        final boolean done = round.lost()
                || round.step() >= 5 && !round.drawn()
                || mode != MODE_MANUAL && played >= SERIES_ROUNDS;
        // In manual mode only a loss, or a non-draw from step 5 on, ends the run.
        return new InnGameState(mode, moneyType, round.step(), round, done, played);
    }

    public int mode() { return mode; }
    public int moneyType() { return moneyType; }
    public int step() { return step; }
    public InnGameRound last() { return last; }
    public boolean finished() { return finished; }
    public int roundsPlayed() { return roundsPlayed; }

    /**
     * True for a freshly entered run with no rounds played.
     */
    public boolean inProgress() { return !finished; }
}
