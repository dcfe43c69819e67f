/*
 * Event carrying one BeerFestState, stored by reference without copying and returned unchanged by
 * state().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.BeerFestState;

public final class BeerFestStateChanged implements DomainEvent {
    private final BeerFestState state;
    public BeerFestStateChanged(BeerFestState state){this.state = state;}
    public BeerFestState state(){return state;}
}
