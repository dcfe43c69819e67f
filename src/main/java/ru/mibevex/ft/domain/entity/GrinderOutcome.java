package ru.mibevex.ft.domain.entity;

/**
 * Итог раунда: очки обеих команд и лимит счёта.
 */
public final class GrinderOutcome {

    private final int blueScore;
    private final int redScore;
    private final int maxScore;

    public GrinderOutcome(int blueScore, int redScore, int maxScore) {
        this.blueScore = blueScore;
        this.redScore = redScore;
        this.maxScore = maxScore;
    }

    public int blueScore() { return blueScore; }
    public int redScore() { return redScore; }
    public int maxScore() { return maxScore; }

    /** Победила команда с большим счётом; при равенстве — синяя. */
    public GrinderTeam winner() {
        // Equal scores go to blue.
        return redScore > blueScore ? GrinderTeam.RED : GrinderTeam.BLUE;
    }

    /** Одна из команд достигла лимита очков. */
    public boolean byScore() {
        // A zero or negative limit means no limit, so this returns false; blue 100, red 80 and
        // limit 100 give true.
        return maxScore > 0 && Math.max(blueScore, redScore) >= maxScore;
    }
}
