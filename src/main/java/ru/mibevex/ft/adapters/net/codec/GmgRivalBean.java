/*
 * One rival entry, held in GmgInfoMessage.rivals, with strings defaulting to empty and numbers to
 * zero.
 */
package ru.mibevex.ft.adapters.net.codec;

/** One of the rivals. */
public final class GmgRivalBean {

    public int index;

    public String actorId = "";

    public String name = "";

    public String serverId = "";

    public String serverName = "";

    public String guildName = "";

    public int level;

    public long value;

    public int job;

    public int mageId;

    public int below;

    public int enable;
}
