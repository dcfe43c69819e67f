/*
 * Event pairing a BeerFestSpin with a BeerFestState, both stored by reference; unlike
 * BeerFestStateChanged, it carries the spin alongside the state.
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.BeerFestSpin;
import ru.mibevex.ft.domain.entity.BeerFestState;

public final class BeerFestSpun implements DomainEvent {
    private final BeerFestSpin spin;
    private final BeerFestState state;
    public BeerFestSpun(BeerFestSpin spin, BeerFestState state){this.spin = spin; this.state = state;}
    public BeerFestSpin spin(){return spin;}
    public BeerFestState state(){return state;}
}
