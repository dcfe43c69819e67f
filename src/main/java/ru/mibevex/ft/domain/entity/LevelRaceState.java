package ru.mibevex.ft.domain.entity;

/**
 * Состояние уровневой гонки: уровень, дедлайн и признак готовности награды.
 * {@code deadline < 1} ⇒ гонка не идёт.
 */
public final class LevelRaceState {

    /**
     * The deadline is 0, so live() is false for this sentinel.
     */
    public static final LevelRaceState NONE = new LevelRaceState(0, 0L, 0);

    private final int level;
    private final long deadline;
    private final int canClaim;

    public LevelRaceState(int level, long deadline, int canClaim) {
        this.level = level;
        this.deadline = deadline;
        this.canClaim = canClaim;
    }

    public int level() {
        return level;
    }

    public long deadline() {
        return deadline;
    }

    public int canClaim() {
        return canClaim;
    }

    /**
     * Гонка идёт: {@code deadline >= 1}.
     */
    public boolean live() {
        // This checks only that a deadline is set. It never compares the deadline with the current
        // time, so an expired race still counts as live.
        return deadline >= 1L;
    }
}
