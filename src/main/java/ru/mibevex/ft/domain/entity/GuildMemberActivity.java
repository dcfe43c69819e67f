/*
 * Immutable snapshot of one member's online flag and last-online seconds, keyed by actor id. A
 * null id becomes an empty string. Unlike GuildMember, the seconds value is stored without
 * clamping, so negative values stay as they are.
 */
package ru.mibevex.ft.domain.entity;

/** 길드원 한 명의 접속 상태 스냅샷. */
public final class GuildMemberActivity {
    private final String actorId;
    private final boolean online;
    private final long lastOnlineAtSeconds;

    public GuildMemberActivity(String actorId, boolean online, long lastOnlineAtSeconds) {
        this.actorId = actorId == null ? "" : actorId;
        this.online = online;
        this.lastOnlineAtSeconds = lastOnlineAtSeconds;
    }

    public String actorId() { return actorId; }
    public boolean online() { return online; }
    public long lastOnlineAtSeconds() { return lastOnlineAtSeconds; }
}
