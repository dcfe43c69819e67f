/*
 * Immutable entry for one opponent member, keyed by the slot and position that GmgOpponent.member
 * matches on; it also holds a mage id, name, level and value.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgOpponentMember {
    private final int slot;
    private final int position;
    private final int mageId;
    private final String name;
    private final int level;
    private final long value;

    public GmgOpponentMember(int slot, int position, int mageId, String name, int level, long value) {
        this.slot = slot;
        this.position = position;
        this.mageId = mageId;
        // A null name is stored as an empty string, so name() never returns null.
        this.name = name != null ? name : "";
        this.level = level;
        this.value = value;
    }

    public int slot() {
        return slot;
    }

    public int position() {
        return position;
    }

    public int mageId() {
        return mageId;
    }

    public String name() {
        return name;
    }

    public int level() {
        return level;
    }

    public long value() {
        return value;
    }
}
