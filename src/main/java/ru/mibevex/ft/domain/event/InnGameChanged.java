package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.InnGameState;

/**
 * Passes the new game state on as given; it may be null.
 */
public final class InnGameChanged implements DomainEvent {
    private final InnGameState state;
    public InnGameChanged(InnGameState state){this.state = state;}
    public InnGameState state(){return state;}
}
