package ru.mibevex.ft.domain.event;

/**
 * Carries the name of the partner that rose in level.
 */
public final class PartnerLevelledUp implements DomainEvent {
    private final String name;
    public PartnerLevelledUp(String name){this.name = name;}
    public String name(){return name;}
}
