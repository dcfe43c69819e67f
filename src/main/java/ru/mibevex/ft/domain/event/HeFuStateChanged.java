/*
 * Passes the new state on as given; it is neither copied nor checked for null.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.HeFuState;

public final class HeFuStateChanged implements DomainEvent {
    private final HeFuState state;
    public HeFuStateChanged(HeFuState state){this.state = state;}
    public HeFuState state(){return state;}
}
