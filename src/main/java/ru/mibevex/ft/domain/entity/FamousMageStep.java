/*
 * Immutable value for one step of a path: role, rank, job and the three primary attributes
 * intellect, mind and dexterity, all stored exactly as passed.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Первичные атрибуты мага на ступени пути.
 */
public final class FamousMageStep {

    private final int role;
    private final int rank;
    private final int job;
    private final int intellect;
    private final int mind;
    private final int dexterity;

    public FamousMageStep(int role, int rank, int job, int intellect, int mind, int dexterity) {
        this.role = role;
        this.rank = rank;
        this.job = job;
        this.intellect = intellect;
        this.mind = mind;
        this.dexterity = dexterity;
    }

    public int role() { return role; }

    /**
     * FamousMage.rank() reads this value from the first step of the list.
     */
    public int rank() { return rank; }

    public int job() { return job; }

    public int intellect() { return intellect; }

    public int mind() { return mind; }

    public int dexterity() { return dexterity; }
}
