package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GuildWelfareState;

/**
 * Passes the new welfare state on as given.
 */
public final class GuildWelfareChanged implements DomainEvent {
    private final GuildWelfareState state;
    public GuildWelfareChanged(GuildWelfareState state){this.state = state;}
    public GuildWelfareState state(){return state;}
}
