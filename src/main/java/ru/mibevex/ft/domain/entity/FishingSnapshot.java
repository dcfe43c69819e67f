/*
 * Immutable snapshot of a fishing session, held in public final fields. It covers the rod item and
 * its durability, status and phase, server time, the next-ready time, the spot and attempt ids,
 * the timing window, the green-zone values, vit, bait, the reward and the outcome. The shorter
 * constructor supplies fixed rod values and delegates to the full one, which stores every value as
 * given.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Снимок состояния рыбалки.
 */
public final class FishingSnapshot {

    public final int rodItemId;
    public final int rodDurability;
    public final int rodMaxDurability;
    public final boolean vitSaved;
    public final boolean rodBroke;
    public final int status;
    public final int phase;

    /** Время сервера на момент снимка. */
    public final long serverNow;
    public final long nextReadyAt;

    public final String spotId;

    /**
     * Neither constructor checks the two id strings, so spotId and attemptId may be null.
     */
    public final String attemptId;
    public final long startAt;
    public final long deadlineAt;
    public final int periodMs;
    public final int initialGreen;

    public final int minGreen;
    public final int shrinkMs;
    public final int vit;
    public final int bait;
    public final int rewardItemId;
    public final int rewardCount;
    public final int outcome;

    /** Снимок с удочкой по умолчанию (12012) и без данных о прочности. */
    public FishingSnapshot(int status, int phase, long serverNow, long nextReadyAt,
            String spotId, String attemptId, long startAt, long deadlineAt, int periodMs,
            int initialGreen, int minGreen, int shrinkMs, int vit, int bait,
            int rewardItemId, int rewardCount, int outcome) {
        // Delegates so that only one constructor assigns fields. Durability and maximum durability
        // are both 0, and vitSaved and rodBroke are false.
        this(status, phase, serverNow, nextReadyAt, spotId, attemptId, startAt, deadlineAt,
                periodMs, initialGreen, minGreen, shrinkMs, vit, bait, rewardItemId, rewardCount,
                outcome, 12012, 0, 0, false, false);
    }

    public FishingSnapshot(int status, int phase, long serverNow, long nextReadyAt,
            String spotId, String attemptId, long startAt, long deadlineAt, int periodMs,
            int initialGreen, int minGreen, int shrinkMs, int vit, int bait,
            int rewardItemId, int rewardCount, int outcome,
            int rodItemId, int rodDurability, int rodMaxDurability,
            boolean vitSaved, boolean rodBroke) {
        // No value is validated or clamped: times, durations and counts are stored exactly as
        // passed. Consistency, such as startAt before deadlineAt, therefore depends on the caller.
        this.rodItemId = rodItemId;
        this.rodDurability = rodDurability;
        this.rodMaxDurability = rodMaxDurability;
        this.vitSaved = vitSaved;
        this.rodBroke = rodBroke;
        this.status = status;
        this.phase = phase;
        this.serverNow = serverNow;
        this.nextReadyAt = nextReadyAt;
        this.spotId = spotId;
        this.attemptId = attemptId;
        this.startAt = startAt;
        this.deadlineAt = deadlineAt;
        this.periodMs = periodMs;
        this.initialGreen = initialGreen;
        this.minGreen = minGreen;
        this.shrinkMs = shrinkMs;
        this.vit = vit;
        this.bait = bait;
        this.rewardItemId = rewardItemId;
        this.rewardCount = rewardCount;
        this.outcome = outcome;
    }
}
