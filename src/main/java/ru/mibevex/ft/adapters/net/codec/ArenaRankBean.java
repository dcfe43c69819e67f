/*
 * Mutable arena ranking row whose string fields start as empty strings and whose int fields start
 * at zero.
 */
package ru.mibevex.ft.adapters.net.codec;

/** One row of the arena ranking. */
public final class ArenaRankBean {

    public String actorId = "";
    public String name = "";
    public int job;
    public int level;
    public int role;
    public int power;
    public int ranking;
    public int postLevel;
    public int totalTimes;
    public int totalWins;
    public String guildName = "";
}
