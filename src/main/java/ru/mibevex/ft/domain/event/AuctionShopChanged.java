/*
 * Event carrying one AuctionShopPage, stored by reference with no null check and returned by
 * page().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.AuctionShopPage;

public final class AuctionShopChanged implements DomainEvent {
    private final AuctionShopPage page;

    public AuctionShopChanged(AuctionShopPage page){
        this.page = page;
    }

    public AuctionShopPage page(){return page;}
}
