package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.SiegeFighter;

/**
 * Carries one updated fighter and whether it is the player's own.
 */
public final class SiegeFighterChanged implements DomainEvent {
    private final SiegeFighter fighter;
    private final boolean self;
    public SiegeFighterChanged(SiegeFighter fighter, boolean self){this.fighter = fighter; this.self = self;}
    public SiegeFighter fighter(){return fighter;}
    public boolean self(){return self;}
}
