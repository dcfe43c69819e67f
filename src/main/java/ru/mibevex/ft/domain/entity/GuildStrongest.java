/*
 * Immutable record of a guild's strongest role with its mage id, name and actor id; a null name or
 * actor id is stored as an empty string.
 */
package ru.mibevex.ft.domain.entity;

/** Strongest role of the guild and its actor id. */
public final class GuildStrongest {
    private final int mageId;
    private final String name;
    private final String actorId;

    public GuildStrongest(int mageId, String name, String actorId) {
        this.mageId = mageId;
        this.name = name == null ? "" : name;
        this.actorId = actorId != null ? actorId : "";
    }

    public int mageId() { return mageId; }
    public String name() { return name; }
    public String actorId() { return actorId; }
}
