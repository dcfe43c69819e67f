package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.Partner;

/**
 * Carries the inspected player's partners; the list is stored as given.
 */
public final class OpponentTeamChanged implements DomainEvent {
    private final List<Partner> partners;
    public OpponentTeamChanged(List<Partner> partners){this.partners = partners;}
    public List<Partner> partners(){return partners;}
}
