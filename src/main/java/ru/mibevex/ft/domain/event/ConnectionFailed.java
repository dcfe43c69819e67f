/*
 * Event with a reason string stored as given, so reason() may return null.
 */
package ru.mibevex.ft.domain.event;

public final class ConnectionFailed implements DomainEvent {
    private final String reason;
    public ConnectionFailed(String reason){this.reason = reason;}
    public String reason(){return reason;}
}
