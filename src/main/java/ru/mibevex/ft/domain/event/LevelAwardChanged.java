package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.LevelAwardState;

/**
 * Passes the new level award state on as given; it may be null.
 */
public final class LevelAwardChanged implements DomainEvent {
    private final LevelAwardState state;
    public LevelAwardChanged(LevelAwardState state){this.state = state;}
    public LevelAwardState state(){return state;}
}
