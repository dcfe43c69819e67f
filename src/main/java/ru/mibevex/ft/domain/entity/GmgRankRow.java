/*
 * Immutable leaderboard row: a ranking value, the actor's identity strings (id, name, server,
 * guild), level, value and two totals. Each string field is normalised so that a null argument
 * becomes an empty string. The numbers are kept exactly as passed.
 */
package ru.mibevex.ft.domain.entity;

public final class GmgRankRow {
    private final int ranking;
    private final String actorId;
    private final String name;
    private final String serverName;
    private final String guildName;
    private final int level;
    private final long value;
    private final int totalWins;
    private final int totalTimes;

    public GmgRankRow(int ranking, String actorId, String name, String serverName, String guildName,
                      int level, long value, int totalWins, int totalTimes) {
        this.ranking = ranking;
        // Null strings turn into empty strings here and in the next three assignments, so the
        // accessors can be used without null checks.
        this.actorId = actorId != null ? actorId : "";
        this.name = name != null ? name : "";
        this.serverName = serverName != null ? serverName : "";
        this.guildName = guildName != null ? guildName : "";
        this.level = level;
        this.value = value;
        // Both totals are stored unchanged, with no range checks against each other.
        this.totalWins = totalWins;
        this.totalTimes = totalTimes;
    }

    public int ranking() {
        return ranking;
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

    public int level() {
        return level;
    }

    public long value() {
        return value;
    }

    public int totalWins() {
        return totalWins;
    }

    public int totalTimes() {
        return totalTimes;
    }
}
