/*
 * Immutable fight-ranking state holding a rank, a deadline, a main-reward flag and a claim count.
 * NONE is the all-zero default.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Состояние рейтинга боёв.
 */
public final class FightRankState {

    public static final FightRankState NONE = new FightRankState(0, 0, 0, 0);

    private final int rank;
    private final long deadline;
    private final int mainReady;
    private final int canClaim;

    public FightRankState(int rank, long deadline, int mainReady, int canClaim) {
        this.rank = rank;
        this.deadline = deadline;
        this.mainReady = mainReady;
        this.canClaim = canClaim;
    }

    public int rank() {
        return rank;
    }

    public long deadline() {
        return deadline;
    }

    public boolean mainReady() {
        // Only the exact value 1 counts as ready; 0, 2 or -1 give false.
        return mainReady == 1;
    }

    public int canClaim() {
        return canClaim;
    }

    /** Идёт ли гонка: дедлайн задан. */
    public boolean live() {
        // A deadline of 1 or more means running; zero, as in NONE, and any negative value mean not
        // live.
        return deadline >= 1;
    }
}
