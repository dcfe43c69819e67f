/*
 * Immutable team member row pairing an actor id and name with a mage id, position, level and
 * leader flag. Values, including null strings, are stored and returned as given.
 */
package ru.mibevex.ft.domain.entity;

/** Участник команды. */
public final class TeamMember {
    private final String actorId, name;
    private final int mageId, position, level;
    private final boolean leader;

    public TeamMember(String actorId, String name, int mageId, int position, int level, boolean leader) {
        this.actorId = actorId; this.name = name; this.mageId = mageId;
        this.position = position; this.level = level; this.leader = leader;
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public int mageId() { return mageId; }
    public int position() { return position; }
    public int level() { return level; }
    public boolean leader() { return leader; }
}
