/*
 * Event carrying display text; a null text becomes an empty string, so text() never returns null.
 */
package ru.mibevex.ft.domain.event;

public final class BroadcastShown implements DomainEvent {
    private final String text;

    public BroadcastShown(String text){this.text = text == null ? "" : text;}

    public String text(){return text;}
}
