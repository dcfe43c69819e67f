package ru.mibevex.ft.domain.entity;

/**
 * The two siege teams: attackers (id {@code 0}) and defenders (id {@code 1}).
 */
public enum SiegeTeam {

    /** The attacking side (id {@code 0}). */
    ATTACK,

    /** The defending side (id {@code 1}). */
    DEFENCE;

    /**
     * Map a team id to a team: {@code 0} is the attackers, anything else the defenders.
     *
     * @param teamId the raw team id
     * @return the matching team
     */
    public static SiegeTeam of(int teamId) {
        // Every non-zero id, negative ones included, maps to DEFENCE, so of(2).id() returns 1
        // rather than 2.
        return teamId == 0 ? ATTACK : DEFENCE;
    }

    /** @return the team id: {@code 0} for {@link #ATTACK}, {@code 1} for {@link #DEFENCE}. */
    public int id() {
        return this == ATTACK ? 0 : 1;
    }

    /** @return the opposing team. */
    public SiegeTeam other() {
        return this == ATTACK ? DEFENCE : ATTACK;
    }
}
