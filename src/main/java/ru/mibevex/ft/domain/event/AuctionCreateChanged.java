/*
 * Event carrying one AuctionCreatePanel, stored by reference with no null check and returned
 * unchanged by panel().
 */
package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.AuctionCreatePanel;

public final class AuctionCreateChanged implements DomainEvent {
    private final AuctionCreatePanel panel;

    public AuctionCreateChanged(AuctionCreatePanel panel){
        this.panel = panel;
    }

    public AuctionCreatePanel panel(){return panel;}
}
