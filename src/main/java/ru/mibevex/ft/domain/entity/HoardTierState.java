/*
 * Immutable tier id and status; the status is compared against the LOCKED, READY and TAKEN codes
 * by HoardState.
 */
package ru.mibevex.ft.domain.entity;

public final class HoardTierState {
    public static final int LOCKED = 0, READY = 1, TAKEN = 2; private final int id; private final int status;
    public HoardTierState(int id, int status) { this.id = id; this.status = status; }
    public int id() { return id; } public int status() { return status; }
}
