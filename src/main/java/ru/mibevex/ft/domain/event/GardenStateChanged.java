package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GardenState;

/**
 * Passes the new garden state on as given; it may be null.
 */
public final class GardenStateChanged implements DomainEvent {
    private final GardenState state;
    public GardenStateChanged(GardenState state){this.state = state;}
    public GardenState state(){return state;}
}
