package ru.mibevex.ft.domain.event;

/**
 * Carries a notice text to show to the player; stored as given.
 */
public final class ServerNotice implements DomainEvent {
    private final String text;
    public ServerNotice(String text){this.text = text;}
    public String text(){return text;}
}
