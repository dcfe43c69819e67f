package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GardenState;

/**
 * Carries the garden state cached when the window opened; it is stored unchecked.
 */
public final class GardenOpened implements DomainEvent {
    private final GardenState state;
    public GardenOpened(GardenState state){this.state = state;}
    public GardenState state(){return state;}
}
