package ru.mibevex.ft.domain.event;

/**
 * Carries the request id of a relic quote that awaits the player's answer, and the relic's name,
 * as public fields.
 */
public final class ManacatQuoteReady implements DomainEvent {
    public final String requestId;
    public final String name;
    public ManacatQuoteReady(String requestId, String name){this.requestId = requestId; this.name = name;}
}
