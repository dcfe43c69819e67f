package ru.mibevex.ft.domain.event;

/**
 * Holds the text that explains the refusal, stored as given.
 */
public final class GmgRefused implements DomainEvent {
    private final String reason;
    public GmgRefused(String reason){this.reason = reason;}
    public String reason(){return reason;}
}
