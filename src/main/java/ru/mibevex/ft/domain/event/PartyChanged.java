package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.Partner;

/**
 * Carries the party after the change; the list is stored as given.
 */
public final class PartyChanged implements DomainEvent {
    private final List<Partner> partners;
    public PartyChanged(List<Partner> partners){this.partners = partners;}
    public List<Partner> partners(){return partners;}
}
