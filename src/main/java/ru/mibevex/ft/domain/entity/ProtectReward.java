/*
 * Immutable batch of silver, fame and crystal amounts, with NONE as a shared all-zero instance.
 * Silver is a long while fame and crystal are ints, and none of the values is checked.
 */
package ru.mibevex.ft.domain.entity;

/**
 * One batch of protect-player rewards.
 */
public final class ProtectReward {

    /** Nothing to claim */
    public static final ProtectReward NONE = new ProtectReward(0, 0, 0);

    private final long silver;
    private final int fame;
    private final int crystal;

    public ProtectReward(long silver, int fame, int crystal) {
        this.silver = silver;
        this.fame = fame;
        this.crystal = crystal;
    }

    public long silver() {
        return silver;
    }

    public int fame() {
        return fame;
    }

    public int crystal() {
        return crystal;
    }
}
