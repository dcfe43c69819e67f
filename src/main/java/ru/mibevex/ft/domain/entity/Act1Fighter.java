/*
 * Immutable record of one act-1 opponent; a null name is stored as an empty string, so name()
 * never returns null.
 */
package ru.mibevex.ft.domain.entity;

/** Один противник в акте 1. */
public final class Act1Fighter {

    private final int id;
    private final String name;
    private final int level;

    public Act1Fighter(int id, String name, int level) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.level = level;
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public int level() {
        return level;
    }
}
