/*
 * Immutable record of one guild member, with job codes 0, 1 and 2 named by the JOB_ constants. The
 * constructor turns a null actor id or name into an empty string. Activity is changed only by
 * making a copy through withActivity; the object itself is never mutated.
 */
package ru.mibevex.ft.domain.entity;

/** 길드원 한 명의 정보. */
public final class GuildMember {
    public static final int JOB_MASTER = 0;
    public static final int JOB_VICE = 1;
    public static final int JOB_MEMBER = 2;

    private final String actorId, name;
    private final int mageId, sex, job, level, dailyContribute, totalContribute;
    private final long lastOnlineAtSeconds;
    private final boolean online;

    public GuildMember(String actorId, String name, int mageId, boolean online, int sex, int job,
                       int level, int dailyContribute, int totalContribute) {
        // Delegates with last-online seconds of 0, so both constructors pass through the same
        // normalisation.
        this(actorId, name, mageId, online, sex, job, level, dailyContribute,
                totalContribute, 0);
    }

    public GuildMember(String actorId, String name, int mageId, boolean online, int sex, int job,
                       int level, int dailyContribute, int totalContribute,
                       long lastOnlineAtSeconds) {
        // Replacing null with "" lets callers compare ids and names without null checks.
        this.actorId = actorId == null ? "" : actorId;
        this.name = name == null ? "" : name; this.mageId = mageId; this.online = online;
        this.sex = sex; this.job = job; this.level = level;
        this.dailyContribute = dailyContribute; this.totalContribute = totalContribute;
        this.lastOnlineAtSeconds = Math.max(0, lastOnlineAtSeconds);
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public int mageId() { return mageId; }
    public boolean online() { return online; }
    public int sex() { return sex; }
    public int job() { return job; }
    public int level() { return level; }
    public int dailyContribute() { return dailyContribute; }
    public int totalContribute() { return totalContribute; }
    /** 마지막 접속 시각(초). 음수는 0으로 맞춘다. */
    public long lastOnlineAtSeconds() { return lastOnlineAtSeconds; }

    /**
     * Copies every other field and swaps in the online flag and last-online time. It goes through
     * the full constructor, so a negative lastOnlineAtSec is still raised to 0 here.
     */
    public GuildMember withActivity(boolean onlineNow, long lastOnlineAtSec) {
        return new GuildMember(actorId, name, mageId, onlineNow, sex, job, level,
                dailyContribute, totalContribute, lastOnlineAtSec);
    }
}
