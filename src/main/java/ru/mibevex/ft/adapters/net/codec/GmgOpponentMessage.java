package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 5313 — a rival's team composition (and one's own). */
public final class GmgOpponentMessage implements IncomingMessage {

    public String actorId = "";

    public String name = "";

    public String serverId = "";

    public String serverName = "";

    public int level;

    public long value;

    /**
     * teams holds the rival's per-slot stats and myTeams our own. Either list is empty when its
     * count is zero.
     */
    public final List<GmgTeamStatBean> teams = new ArrayList<>();

    public final List<GmgTeamStatBean> myTeams = new ArrayList<>();

    /** Members of the opponent's teams (may be empty). */
    public final List<GmgOpponentMemberBean> enemyMembers = new ArrayList<>();
}
