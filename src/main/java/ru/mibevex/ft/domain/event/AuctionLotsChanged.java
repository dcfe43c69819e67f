/*
 * Event carrying one AuctionLotPage, stored by reference with no null check and returned by
 * page().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.AuctionLotPage;

public final class AuctionLotsChanged implements DomainEvent {
    private final AuctionLotPage page;

    public AuctionLotsChanged(AuctionLotPage page){
        this.page = page;
    }

    public AuctionLotPage page(){return page;}
}
