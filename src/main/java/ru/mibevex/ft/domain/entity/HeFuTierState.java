/*
 * Immutable pairing of a HeFu tier id with its state code, as HeFuState reads it.
 */
package ru.mibevex.ft.domain.entity;

public final class HeFuTierState {
    private final int id; private final int state;
    public HeFuTierState(int id, int state) { this.id = id; this.state = state; }
    public int id() { return id; } public int state() { return state; }
}
