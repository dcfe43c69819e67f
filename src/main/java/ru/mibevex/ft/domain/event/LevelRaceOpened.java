package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.LevelRaceState;

/**
 * Carries the state known when the window opened; it is stored unchecked.
 */
public final class LevelRaceOpened implements DomainEvent {
    private final LevelRaceState state;
    public LevelRaceOpened(LevelRaceState state){this.state = state;}
    public LevelRaceState state(){return state;}
}
