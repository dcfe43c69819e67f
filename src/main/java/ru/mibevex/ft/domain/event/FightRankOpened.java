package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FightRankState;

/**
 * Carries the state known when the window opened; it is stored unchecked.
 */
public final class FightRankOpened implements DomainEvent {
    private final FightRankState state;
    public FightRankOpened(FightRankState state){this.state = state;}
    public FightRankState state(){return state;}
}
