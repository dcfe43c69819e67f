package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgTeams;

/**
 * Carries the teams after the change; the reference is stored as given.
 */
public final class GmgTeamsChanged implements DomainEvent {
    private final GmgTeams teams;
    public GmgTeamsChanged(GmgTeams teams){this.teams = teams;}
    public GmgTeams teams(){return teams;}
}
