package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FameRankState;

/**
 * Carries the fame snapshot; the reference is stored as given.
 */
public final class FameChanged implements DomainEvent {
    private final FameRankState state;
    public FameChanged(FameRankState state){this.state = state;}
    public FameRankState state(){return state;}
}
