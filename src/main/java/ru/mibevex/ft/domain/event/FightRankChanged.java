package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FightRankState;

/**
 * Passes the new fight rank state on as given; it may be null.
 */
public final class FightRankChanged implements DomainEvent {
    private final FightRankState state;
    public FightRankChanged(FightRankState state){this.state = state;}
    public FightRankState state(){return state;}
}
