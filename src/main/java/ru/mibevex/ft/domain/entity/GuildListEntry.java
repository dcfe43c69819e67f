/*
 * Immutable entry in a guild search result: string id, name, creator, master and announcement,
 * plus level, rank, member count and exp. Every value is stored as given. Strings are not
 * normalised, so any of them can be null.
 */
package ru.mibevex.ft.domain.entity;

/** 길드 검색 결과 한 항목. */
public final class GuildListEntry {
    private final String id, name, creator, master, announcement;
    private final int level, rank, memberNum, exp;

    public GuildListEntry(String id, String name, String creator, String master, int level,
                          int rank, int memberNum, int exp, String announcement) {
        this.id = id; this.name = name; this.creator = creator; this.master = master;
        this.level = level; this.rank = rank; this.memberNum = memberNum;
        this.exp = exp; this.announcement = announcement;
    }

    public String id() { return id; }
    public String name() { return name; }
    public String creator() { return creator; }
    public String master() { return master; }
    public int level() { return level; }
    public int rank() { return rank; }
    public int memberNum() { return memberNum; }
    public int exp() { return exp; }
    public String announcement() { return announcement; }
}
