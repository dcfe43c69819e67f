/*
 * Immutable entry for one arena rival: position index, actor id, name, mageId, level and whether
 * the rival has been beaten.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Один соперник на арене. {@code null} в строковых полях заменяется пустой строкой.
 */
public final class ArenaRival {
    private final int index;
    private final String actorId;
    private final String name;
    private final int mageId;
    private final int level;
    private final boolean defeated;

    public ArenaRival(int index, String actorId, String name, int mageId, int level, boolean defeated) {
        this.index = index;
        // Both strings are null-guarded, so actorId() and name() never return null; the ints and
        // the flag are stored as given.
        this.actorId = actorId == null ? "" : actorId;
        this.name = name != null ? name : "";
        this.mageId = mageId;
        this.level = level;
        this.defeated = defeated;
    }

    public int index() {
        return index;
    }

    public String actorId() {
        return actorId;
    }

    public String name() {
        return name;
    }

    public int mageId() {
        return mageId;
    }

    public int level() {
        return level;
    }

    public boolean defeated() {
        return defeated;
    }
}
