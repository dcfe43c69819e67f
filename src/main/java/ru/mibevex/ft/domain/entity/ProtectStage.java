package ru.mibevex.ft.domain.entity;

/**
 * One level band of the protect-player event.
 */
public final class ProtectStage {

    /** No stage — the empty placeholder */
    public static final ProtectStage NONE = new ProtectStage(0, 0, 0, 0, new int[0]);

    private final int level;
    private final int silver;
    private final int crystal;
    private final int fame;
    private final int[] rewards;

    public ProtectStage(int level, int silver, int crystal, int fame, int[] rewards) {
        this.level = level;
        this.silver = silver;
        this.crystal = crystal;
        this.fame = fame;
        // Null rewards become an empty array, so rounds() returns 0 and rewardPercent() returns 0
        // for every round. A non-null array is kept by reference, not copied.
        this.rewards = rewards == null ? new int[0] : rewards;
    }

    public int level() {
        return level;
    }

    public int silver() {
        return silver;
    }

    public int crystal() {
        return crystal;
    }

    public int fame() {
        return fame;
    }

    /** Reward percent of the zero-based {@code round}; {@code 0} when the band has no such round */
    public int rewardPercent(int round) {
        // Rounds are zero-based, so a band with three entries answers rounds 0..2.
        return round >= 0 && round < rewards.length ? rewards[round] : 0;
    }

    /** Number of defined rounds, {@code 0} for {@link #NONE} */
    public int rounds() {
        return rewards.length;
    }
}
