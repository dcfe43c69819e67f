package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GuildPartyState;

/**
 * Passes the new guild party state on as given.
 */
public final class GuildPartyChanged implements DomainEvent {
    private final GuildPartyState party;
    public GuildPartyChanged(GuildPartyState party){this.party = party;}
    public GuildPartyState party(){return party;}
}
