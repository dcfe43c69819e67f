/*
 * Immutable snapshot of the current player's guild: the guild's name, level, rank, master,
 * contribution totals, icon, exp, member count and announcement, plus the player's own job, mage
 * id, gold and contributions, and a guildMate value. The string fields are stored as given and may
 * be null. Job codes 0, 1 and 2 are named by the JOB_ constants.
 */
package ru.mibevex.ft.domain.entity;

public final class GuildInfo {
    public static final int JOB_CAPTAIN = 0;
    public static final int JOB_VICE_CAPTAIN = 1;
    public static final int JOB_MEMBER = 2;

    private final String name, master, announcement;
    private final int guildMate;
    private final int level, rank, masterLevel, totalContribute, icon, exp;
    private final int memberNum, job, mageId, gold, myContribute, myTotalContribute;

    public GuildInfo(String name, int level, int rank, String master, int masterLevel,
                     int totalContribute, int icon, int exp, int memberNum, String announcement,
                     int job, int mageId, int gold, int myContribute, int myTotalContribute) {
        // The shorter constructor delegates with guildMate set to 0, so callers that lack that
        // value still get a full object.
        this(name, level, rank, master, masterLevel, totalContribute, icon, exp, memberNum,
                announcement, job, mageId, gold, myContribute, myTotalContribute, 0);
    }

    public GuildInfo(String name, int level, int rank, String master, int masterLevel,
                     int totalContribute, int icon, int exp, int memberNum, String announcement,
                     int job, int mageId, int gold, int myContribute, int myTotalContribute,
                     int guildMate) {
        this.guildMate = guildMate; this.name = name; this.level = level; this.rank = rank; this.master = master;
        this.masterLevel = masterLevel; this.totalContribute = totalContribute;
        this.icon = icon; this.exp = exp; this.memberNum = memberNum;
        this.announcement = announcement; this.job = job; this.mageId = mageId;
        this.gold = gold; this.myContribute = myContribute; this.myTotalContribute = myTotalContribute;
    }

    public String name() { return name; }
    public int level() { return level; }
    public int rank() { return rank; }
    public String master() { return master; }
    public int masterLevel() { return masterLevel; }
    public int totalContribute() { return totalContribute; }
    public int icon() { return icon; }
    public int exp() { return exp; }
    public int memberNum() { return memberNum; }
    public String announcement() { return announcement; }
    public int job() { return job; }
    public int mageId() { return mageId; }
    public int gold() { return gold; }
    public int myContribute() { return myContribute; }
    public int myTotalContribute() { return myTotalContribute; }

    public int guildMate() { return guildMate; }
    /**
     * Only job 0 counts as captain. Vice captain (1) and member (2) both return false.
     */
    public boolean isCaptain() { return job == JOB_CAPTAIN; }
}
