/*
 * Holds one reward tier: its number, a range of places from startPlace to endPlace, and a reward
 * array, as an immutable value with no logic.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Один тир наград: {@code startPlace..endPlace} — диапазон мест;
 * {@code reward} — список наград.
 */
public final class LevelActTier {

    private final int no;
    private final int startPlace;
    private final int endPlace;
    private final int[] reward;

    public LevelActTier(int no, int startPlace, int endPlace, int[] reward) {
        this.no = no;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
        // The reward array is not null-checked and is shared with the caller, so reward() can
        // return null or an array that changes outside this object.
        this.reward = reward;
    }

    public int no() {
        return no;
    }

    public int startPlace() {
        return startPlace;
    }

    public int endPlace() {
        return endPlace;
    }

    public int[] reward() {
        return reward;
    }
}
