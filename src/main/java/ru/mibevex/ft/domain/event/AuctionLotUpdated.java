/*
 * Event carrying a single AuctionLot, held by reference and returned unchanged by lot().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.AuctionLot;

public final class AuctionLotUpdated implements DomainEvent {
    private final AuctionLot lot;

    public AuctionLotUpdated(AuctionLot lot){
        this.lot = lot;
    }

    public AuctionLot lot(){return lot;}
}
