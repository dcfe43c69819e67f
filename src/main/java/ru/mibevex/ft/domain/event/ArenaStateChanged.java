/*
 * Event carrying one ArenaState, stored by reference without copying and returned by state().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ArenaState;

public final class ArenaStateChanged implements DomainEvent {
    private final ArenaState state;
    public ArenaStateChanged(ArenaState state){this.state = state;}
    public ArenaState state(){return state;}
}
