package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Активные команды боевой карты ГМГ: три слота. */
public final class GmgTeams {
    public static final int SLOTS = 3;

    private final long totalValue;
    private final List<GmgTeamSlot> teams;

    public GmgTeams() { this(0L, Collections.emptyList()); }

    public GmgTeams(long totalValue, List<GmgTeamSlot> teams) {
        this.totalValue = totalValue;
        // The list is copied and wrapped, so later changes to the caller's list never show here;
        // null becomes an empty list.
        this.teams = teams == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(teams));
    }

    /** Суммарная ценность карты. */
    public long totalValue() { return totalValue; }
    public List<GmgTeamSlot> teams() { return teams; }

    /** Команда в указанном слоте, иначе null. */
    public GmgTeamSlot slot(int slot) {
        // Returns the first team with a matching slot number, or null when no team uses it.
        for (int i = 0; i < teams.size(); i++) if (teams.get(i).slot() == slot) return teams.get(i);
        return null;
    }

    /** Слот, в котором состоит роль; -1, если вне активных команд. */
    public int slotOf(int roleId) {
        // Returns the slot of the first team that holds the role, or -1.
        for (int i = 0; i < teams.size(); i++) if (teams.get(i).holds(roleId)) return teams.get(i).slot();
        return -1;
    }
}
