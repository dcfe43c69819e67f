package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.HoardState;

/**
 * Passes the new hoard state on as given; it may be null.
 */
public final class HoardStateChanged implements DomainEvent {
    private final HoardState state;
    public HoardStateChanged(HoardState state){this.state = state;}
    public HoardState state(){return state;}
}
