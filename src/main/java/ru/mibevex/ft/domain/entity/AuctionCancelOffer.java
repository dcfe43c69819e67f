/*
 * Pairs a lot id with the time until which that lot may still be withdrawn;
 * AuctionCreatePanel.cancelUntil reads it.
 */
package ru.mibevex.ft.domain.entity;

/** Лот, который можно снять до {@code until}. */
public final class AuctionCancelOffer {

    private final long lotId;
    private final long until;

    public AuctionCancelOffer(long lotId, long until) {
        this.lotId = lotId;
        this.until = until;
    }

    public long lotId() { return lotId; }
    public long until() { return until; }
}
