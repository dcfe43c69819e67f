/*
 * Event carrying one AuctionState, stored by reference without copying and returned unchanged by
 * state().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.AuctionState;

public final class AuctionStateChanged implements DomainEvent {
    private final AuctionState state;

    public AuctionStateChanged(AuctionState state){
        this.state = state;
    }

    public AuctionState state(){return state;}
}
