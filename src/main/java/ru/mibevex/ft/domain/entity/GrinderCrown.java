/*
 * Models one team's crown: who carries it, how much of the 60 000 ms hold is left, and the retry
 * pause before a new attempt. The constructor makes sure a carrier never has a retry pause and an
 * empty slot has no leftover time or name. after advances both timers by elapsed time, while phase
 * and killBonus derive from the time already held, with killBonus delegating to GrinderCrownRules.
 */
package ru.mibevex.ft.domain.entity;

import ru.mibevex.ft.domain.service.GrinderCrownRules;

/**
 * Состояние короны одной команды: носитель, остаток удержания и пауза до
 * следующей попытки.
 */
public final class GrinderCrown {

    public enum Phase { NONE, WAITING, FIRST, SECOND, THIRD, FINAL }

    /** Полная длительность удержания короны. */
    private static final int RULE_MS = 60000;

    private final GrinderTeam team;
    private final String actorId;
    private final String actorName;
    private final int remainingMs;
    private final int retryMs;

    public GrinderCrown(GrinderTeam team, String actorId, String actorName, int remainingMs, int retryMs) {
        // Rejects nulls, times outside 0..RULE_MS, a carrier with a running retry, and an empty
        // carrier with leftover time or a name.
        if (team == null || actorId == null || actorName == null
                || remainingMs < 0 || remainingMs > RULE_MS
                || retryMs < 0 || retryMs > RULE_MS
                || (!actorId.isEmpty() && retryMs != 0)
                || (actorId.isEmpty() && (remainingMs != 0 || !actorName.isEmpty()))) {
            throw new IllegalArgumentException("Invalid grinder crown");
        }
        this.team = team;
        this.actorId = actorId;
        this.actorName = actorName;
        this.remainingMs = remainingMs;
        this.retryMs = retryMs;
    }

    public static GrinderCrown empty(GrinderTeam team) {
        return new GrinderCrown(team, "", "", 0, 0);
    }

    public GrinderTeam team() { return team; }
    public String actorId() { return actorId; }
    public String actorName() { return actorName; }
    public int remainingMs() { return remainingMs; }
    /**
     * Rounds up, so 1 ms left shows as 1 second and only 0 shows as 0; retrySeconds does the same.
     */
    public int remainingSeconds() { return (remainingMs + 999) / 1000; }
    public int retryMs() { return retryMs; }
    public int retrySeconds() { return (retryMs + 999) / 1000; }
    public boolean active() { return !actorId.isEmpty() && remainingMs > 0; }

    public Phase phase() {
        // Without an active carrier, a running retry pause means WAITING.
        if (!active()) return (retryMs > 0) ? Phase.WAITING : Phase.NONE;
        // Held time is split into quarters of 15 000 ms. Example: remainingMs 40 000 gives elapsed
        // 20 000, past 15 000 but under 30 000, so SECOND.
        int elapsed = RULE_MS - remainingMs;
        if (elapsed < RULE_MS / 4) return Phase.FIRST;
        if (elapsed < RULE_MS / 2) return Phase.SECOND;
        if (elapsed < 3 * RULE_MS / 4) return Phase.THIRD;
        return Phase.FINAL;
    }

    public int killBonus() {
        return active() ? GrinderCrownRules.killBonus(RULE_MS - remainingMs) : 0;
    }

    public GrinderCrown after(long elapsedMs) {
        long elapsed = Math.max(0L, elapsedMs);
        // Zero or negative elapsed time returns this instance unchanged.
        if (elapsed == 0L) return this;
        // Both timers clamp at zero. When the hold runs out, the carrier id and name are cleared
        // so the new crown still passes the constructor check; for example, 5 000 ms left after 8
        // 000 ms gives left 0 and an empty carrier.
        int left = (int) Math.max(0L, remainingMs - elapsed);
        int retry = (int) Math.max(0L, retryMs - elapsed);
        return new GrinderCrown(team, left > 0 ? actorId : "", left > 0 ? actorName : "",
                left, retry);
    }
}
