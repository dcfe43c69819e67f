/*
 * Immutable record of one application to join a guild. It holds the applicant's actor id, name,
 * mage id, level and a time value, all stored exactly as given, with no null or range checks.
 */
package ru.mibevex.ft.domain.entity;

public final class GuildApplication {
    private final String actorId;
    private final String name;
    private final int mageId;
    private final int level;
    private final long time;

    public GuildApplication(String actorId, String name, int mageId, int level, long time) {
        this.actorId = actorId;
        this.name = name;
        this.mageId = mageId;
        this.level = level;
        this.time = time;
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public int mageId() { return mageId; }
    public int level() { return level; }
    public long time() { return time; }
}
