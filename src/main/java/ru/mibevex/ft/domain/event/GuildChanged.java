package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GuildInfo;

/**
 * Carries the actor's guild; null means the actor has none.
 */
public final class GuildChanged implements DomainEvent {
    private final GuildInfo guild;
    public GuildChanged(GuildInfo guild){this.guild = guild;}
    public GuildInfo guild(){return guild;}
}
