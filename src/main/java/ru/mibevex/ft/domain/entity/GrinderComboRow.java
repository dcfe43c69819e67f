/*
 * Immutable row of the kill-streak top holding an actor id, a display name and the streak count,
 * with null strings stored as empty so readers need no null checks.
 */
package ru.mibevex.ft.domain.entity;

/** Строка топа серий убийств. */
public final class GrinderComboRow {
    private final String actorId;
    private final String name;
    private final int killing;

    public GrinderComboRow(String actorId, String name, int killing) {
        this.actorId = actorId == null ? "" : actorId;
        this.name = name == null ? "" : name;
        this.killing = killing;
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public int killing() { return killing; }
}
