/*
 * Holds one immutable scoreboard snapshot: red and blue scores, the total they are measured
 * against, an end time and a read-only copy of the fight log. Callers read a side's score through
 * score and get a clamped share of the total through fraction, and empty gives an all-zero board
 * with no fights.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Табло счёта и журнал поединков. */
public final class GrinderBoard {

    private final int redScore;
    private final int blueScore;
    private final int totalScore;
    private final long endsAt;
    private final List<GrinderFight> fights;

    public GrinderBoard(int redScore, int blueScore, int totalScore, long endsAt, List<GrinderFight> fights) {
        this.redScore = redScore;
        this.blueScore = blueScore;
        this.totalScore = totalScore;
        this.endsAt = endsAt;
        // A null list becomes an empty list; otherwise the list is copied, so later changes to the
        // caller's list do not reach the board.
        this.fights = fights == null
                ? Collections.<GrinderFight>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(fights));
    }

    public static GrinderBoard empty() {
        return new GrinderBoard(0, 0, 0, 0L, Collections.<GrinderFight>emptyList());
    }

    public int redScore() { return redScore; }
    public int blueScore() { return blueScore; }
    public int totalScore() { return totalScore; }
    /**
     * Any team other than RED, null included, reads the blue score.
     */
    public int score(GrinderTeam team) { return team == GrinderTeam.RED ? redScore : blueScore; }
    public long endsAt() { return endsAt; }
    public List<GrinderFight> fights() { return fights; }

    /** Доля очков команды от общего счёта в пределах 0..1; до первых очков 0. */
    public float fraction(GrinderTeam team) {
        // Avoids dividing by zero before any points exist; a negative total also gives 0.
        if (totalScore <= 0) return 0f;
        // Example: red 30 of a total of 40 gives 0.75; a score above the total would be clamped to
        // 1 and a negative one to 0.
        float value = (float) score(team) / (float) totalScore;
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
}
