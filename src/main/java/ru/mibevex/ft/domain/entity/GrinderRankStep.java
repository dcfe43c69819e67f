package ru.mibevex.ft.domain.entity;

/**
 * Ступень ранга и нужная для неё серия убийств.
 */
public final class GrinderRankStep {

    private final int rank;
    private final int killing;

    /**
     * Pairs a rank with its required streak; neither value is range-checked.
     */
    public GrinderRankStep(int rank, int killing) {
        this.rank = rank;
        this.killing = killing;
    }

    public int rank() { return rank; }

    public int killing() { return killing; }
}
