/*
 * Immutable status of one activity, by id, with raw state, join and reward codes; open() reads
 * only state and treats any non-zero value as open.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Состояние одной активности.
 */
public final class ActivityEntry {

    private final int id;
    /** Не ноль - активность открыта. */
    private final int state;
    /**
     * The join and reward codes are passed through unchanged and not interpreted here.
     */
    private final int joinstate;
    private final int rewardstate;

    public ActivityEntry(int id, int state, int joinstate, int rewardstate) {
        this.id = id;
        this.state = state;
        this.joinstate = joinstate;
        this.rewardstate = rewardstate;
    }

    public int id() {
        return id;
    }

    public int state() {
        return state;
    }

    /** Открыта ли активность. */
    public boolean open() {
        return state != 0;
    }

    public int joinstate() {
        return joinstate;
    }

    public int rewardstate() {
        return rewardstate;
    }
}
