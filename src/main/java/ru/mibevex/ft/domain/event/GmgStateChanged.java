/*
 * Passes the new state on as given; the constructor neither checks nor copies it.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgState;

public final class GmgStateChanged implements DomainEvent {
    private final GmgState state;
    public GmgStateChanged(GmgState state){this.state = state;}
    public GmgState state(){return state;}
}
