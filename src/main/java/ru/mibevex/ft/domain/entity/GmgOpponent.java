/*
 * Immutable snapshot of one opponent: identity strings, level and value, plus three read-only
 * lists of per-slot enemy aggregates, per-slot aggregates kept under myTeams, and individual
 * members. The slot lookups team and myTeam share one linear search that returns the first entry
 * with a matching slot. The member lookup matches on both slot and position. Each lookup returns
 * null when nothing matches, so callers must check before use.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GmgOpponent {

    private final String actorId;
    private final String name;
    private final String serverName;
    private final int level;
    private final long value;
    private final List<GmgTeamStat> teams;
    private final List<GmgTeamStat> myTeams;
    private final List<GmgOpponentMember> members;

    public GmgOpponent(String actorId, String name, String serverName, int level, long value,
                       List<GmgTeamStat> teams, List<GmgTeamStat> myTeams,
                       List<GmgOpponentMember> members) {
        this.actorId = actorId != null ? actorId : "";
        this.name = name != null ? name : "";
        this.serverName = serverName != null ? serverName : "";
        this.level = level;
        this.value = value;
        // Each list is copied and wrapped read-only, and a null list becomes an empty one, so the
        // lookups below never have to handle null.
        this.teams = teams == null
                ? Collections.<GmgTeamStat>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgTeamStat>(teams));
        this.myTeams = myTeams == null
                ? Collections.<GmgTeamStat>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgTeamStat>(myTeams));
        this.members = members == null
                ? Collections.<GmgOpponentMember>emptyList()
                : Collections.unmodifiableList(new ArrayList<GmgOpponentMember>(members));
    }

    public String actorId() { return actorId; }
    public String name() { return name; }
    public String serverName() { return serverName; }
    public int level() { return level; }
    public long value() { return value; }

    public List<GmgTeamStat> teams() { return teams; }
    public List<GmgTeamStat> myTeams() { return myTeams; }
    public List<GmgOpponentMember> members() { return members; }

    /** Enemy aggregates of the slot team, or null when missing. */
    public GmgTeamStat team(int slot) { return find(teams, slot); }

    /**
     * Same lookup as team, but over myTeams; returns null when no entry has that slot.
     */
    public GmgTeamStat myTeam(int slot) { return find(myTeams, slot); }

    /** Single enemy member at [slot][position], or null. */
    public GmgOpponentMember member(int slot, int position) {
        // Linear scan; if several members share the slot and position, the first in list order
        // wins.
        for (int i = 0; i < members.size(); i++) {
            GmgOpponentMember m = members.get(i);
            if (m.slot() == slot && m.position() == position) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns the first element whose slot equals the argument, so later duplicates are ignored;
     * an empty list yields null.
     */
    private static GmgTeamStat find(List<GmgTeamStat> list, int slot) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).slot() == slot) {
                return list.get(i);
            }
        }
        return null;
    }
}
