package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.DragonState;

/**
 * Passes the new dragon state on as given; it may be null.
 */
public final class DragonStateChanged implements DomainEvent {
    private final DragonState state;
    public DragonStateChanged(DragonState state){this.state = state;}
    public DragonState state(){return state;}
}
