/*
 * Event wrapping one Act1State, stored by reference without copying and returned by state().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.Act1State;

public final class Act1StateChanged implements DomainEvent {
    private final Act1State state;
    public Act1StateChanged(Act1State state){this.state = state;}
    public Act1State state(){return state;}
}
