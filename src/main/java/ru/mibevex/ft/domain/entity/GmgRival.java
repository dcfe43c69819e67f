/*
 * Immutable entry for one rival: its index, identity strings (actor id, name, server, guild), a
 * mage id, level, value, and the flags beaten and below. GmgState keeps these in a list and finds
 * them either by list position or by the actorId stored here.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgRival {
    private final int index;
    private final String actorId;
    private final String name;
    private final String serverName;
    private final String guildName;
    private final int mageId;
    private final int level;
    private final long value;
    private final boolean beaten;
    private final boolean below;

    public GmgRival(int index, String actorId, String name, String serverName, String guildName,
                    int mageId, int level, long value, boolean beaten, boolean below) {
        this.index = index;
        // Null strings become empty strings, so an unknown actor id is stored as empty. Because
        // GmgState.rivalById rejects an empty id before searching, such a rival cannot be matched
        // by id.
        this.actorId = actorId != null ? actorId : "";
        this.name = name != null ? name : "";
        this.serverName = serverName != null ? serverName : "";
        this.guildName = guildName != null ? guildName : "";
        this.mageId = mageId;
        this.level = level;
        this.value = value;
        this.beaten = beaten;
        this.below = below;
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

    public String serverName() {
        return serverName;
    }

    public String guildName() {
        return guildName;
    }

    public int mageId() {
        return mageId;
    }

    public int level() {
        return level;
    }

    public long value() {
        return value;
    }

    public boolean beaten() {
        return beaten;
    }

    public boolean below() {
        return below;
    }
}
