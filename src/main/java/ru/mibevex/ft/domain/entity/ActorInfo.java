/*
 * Immutable description of an actor on a map: id, name, gender, level, map, role, coordinates and
 * guild. Of the strings, only guildId is guarded against null and becomes an empty string; id,
 * name and guildName are stored as given.
 */
package ru.mibevex.ft.domain.entity;

public final class ActorInfo {
    private final String guildId;
    private final String id;
    private final String name;
    private final int gender;
    private final int level;
    private final int mapId;
    private final int roleId;
    private final int x;
    private final int y;
    private final String guildName;

    public ActorInfo(String id, String name, int gender, int level, int mapId, int roleId, int x, int y, String guildName) {
        // Form for callers without a guild id; it passes an empty string, so guildId() returns
        // empty.
        this(id, name, gender, level, mapId, roleId, x, y, guildName, "");
    }

    public ActorInfo(String id, String name, int gender, int level, int mapId, int roleId, int x, int y, String guildName, String guildId) {
        // Null guard on guildId alone; the other strings may stay null.
        this.guildId = guildId == null ? "" : guildId;
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.level = level;
        this.mapId = mapId;
        this.roleId = roleId;
        this.x = x;
        this.y = y;
        this.guildName = guildName;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public int gender() {
        return gender;
    }

    public int level() {
        return level;
    }

    public int mapId() {
        return mapId;
    }

    public int roleId() {
        return roleId;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public String guildName() {
        return guildName;
    }

    /** Id гильдии. */
    public String guildId() {
        return guildId;
    }
}
