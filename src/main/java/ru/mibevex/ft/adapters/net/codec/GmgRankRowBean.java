/*
 * One rating row as filled by GmgRankPageDecoder. Strings start empty and numbers start at zero
 * until the decoder sets them.
 */
package ru.mibevex.ft.adapters.net.codec;

public final class GmgRankRowBean {

    public int ranking;

    public String actorId = "";

    public String name = "";

    public String serverId = "";

    public String serverName = "";

    public String guildName = "";

    public int job;

    public int level;

    public long value;

    public int totalWins;

    public int totalTimes;
}
