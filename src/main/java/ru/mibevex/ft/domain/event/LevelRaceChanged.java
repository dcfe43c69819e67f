package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.LevelRaceState;

/**
 * Passes the new level race state on as given; it may be null.
 */
public final class LevelRaceChanged implements DomainEvent {
    private final LevelRaceState state;
    public LevelRaceChanged(LevelRaceState state){this.state = state;}
    public LevelRaceState state(){return state;}
}
