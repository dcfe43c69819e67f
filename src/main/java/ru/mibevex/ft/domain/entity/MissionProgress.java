/*
 * Immutable triple of mission progress counters (need, total and current), stored without checking
 * how they relate.
 */
package ru.mibevex.ft.domain.entity;

public final class MissionProgress {
    private final int need;
    private final int total;
    private final int current;

    public MissionProgress(int need, int total, int current) {
        this.need = need;
        this.total = total;
        this.current = current;
    }

    public int need() { return need; }
    public int total() { return total; }
    public int current() { return current; }
}
