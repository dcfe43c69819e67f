package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.InnAuction;

/**
 * Carries the auction snapshot; the reference is stored as given.
 */
public final class InnAuctionChanged implements DomainEvent {
    private final InnAuction auction;
    public InnAuctionChanged(InnAuction auction){this.auction = auction;}
    public InnAuction auction(){return auction;}
}
