/*
 * Event with a reason text; a null reason is stored as an empty string, so reason() never returns
 * null.
 */
package ru.mibevex.ft.domain.event;

public final class AuctionRefused implements DomainEvent {
    private final String reason;

    public AuctionRefused(String reason){
        this.reason = reason == null ? "" : reason;
    }

    public String reason(){return reason;}
}
