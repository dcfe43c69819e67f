package ru.mibevex.ft.domain.event;

/**
 * Carries a service line for the system chat; stored as given.
 */
public final class ServiceMessage implements DomainEvent {
    private final String text;
    public ServiceMessage(String text){this.text = text;}
    public String text(){return text;}
}
