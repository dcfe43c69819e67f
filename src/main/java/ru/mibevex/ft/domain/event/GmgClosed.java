package ru.mibevex.ft.domain.event;

/**
 * Holds the reason for closing; an empty reason means a silent close.
 */
public final class GmgClosed implements DomainEvent {
    private final String reason;
    public GmgClosed(String reason){this.reason = reason;}
    public String reason(){return reason;}
}
