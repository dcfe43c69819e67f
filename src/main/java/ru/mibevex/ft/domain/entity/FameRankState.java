package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Ранг мага и счётчики заданий.
 */
public final class FameRankState {

    /**
     * Shared zero state: every getter returns zero or false, and every counter reads as zero.
     */
    public static final FameRankState EMPTY =
            new FameRankState(0, 0, 0, 0, false, Collections.emptyMap());

    /** Id сводного счётчика поимок; счётчик класса лежит под id + класс. */
    private static final int BOUNTY_STATS_ID = 100;
    private static final int BOUNTY_CLASSES = 8;

    private final int fame;
    private final int fameId;
    private final int rank;
    private final int wolfPoint;
    private final boolean canLevelUp;
    /** Id счётчика -> значение; копируется на входе, отдаётся наружу неизменяемой. */
    private final Map<Integer, Integer> missions;

    public FameRankState(int fame, int fameId, int rank, int wolfPoint,
            boolean canLevelUp, Map<Integer, Integer> missions) {
        this.fame = fame;
        this.fameId = fameId;
        this.rank = rank;
        this.wolfPoint = wolfPoint;
        this.canLevelUp = canLevelUp;
        // Copied so that later changes to the caller's map do not reach this state. A null map
        // throws here.
        this.missions = new HashMap<>(missions);
    }

    public int fame() { return fame; }

    public int fameId() { return fameId; }

    public int rank() { return rank; }

    public int wolfPoint() { return wolfPoint; }

    public boolean canLevelUp() { return canLevelUp; }

    /** Значение счётчика; нет в списке - ноль. */
    public int missionsDone(int missionId) {
        return counter(missionId);
    }

    public Map<Integer, Integer> missions() {
        return Collections.unmodifiableMap(missions);
    }

    /** Поимки бандитов конкретного класса (1..8). */
    public int bountiesOfClass(int banditClass) {
        // Class counters sit just above the summary id. For example, class 3 is read from id 103.
        return counter(BOUNTY_STATS_ID + banditClass);
    }

    /** Сводный счётчик поимок. */
    public int bountiesTotal() {
        return counter(BOUNTY_STATS_ID);
    }

    /** Поимки, не отнесённые ни к одному классу. */
    public int bountiesBeforeClasses() {
        int classified = 0;
        for (int banditClass = 1; banditClass <= BOUNTY_CLASSES; banditClass++) {
            classified += bountiesOfClass(banditClass);
        }
        // Clamped so that class counters summing above the total give zero instead of a negative
        // count. For example, total 10 with classes summing to 12 gives 0.
        return Math.max(0, bountiesTotal() - classified);
    }

    private int counter(int missionId) {
        Integer value = missions.get(missionId);
        // An absent id reads as zero, the same as a stored zero.
        return value == null ? 0 : value;
    }
}
