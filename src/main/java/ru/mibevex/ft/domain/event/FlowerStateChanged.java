package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FlowerState;

/**
 * Passes the new flower state on as given; it may be null.
 */
public final class FlowerStateChanged implements DomainEvent {
    private final FlowerState state;
    public FlowerStateChanged(FlowerState state){this.state = state;}
    public FlowerState state(){return state;}
}
