package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.FightBreakdown;

/**
 * Carries the fight score breakdown; the reference is stored as given.
 */
public final class FightBreakdownChanged implements DomainEvent {
    private final FightBreakdown breakdown;
    public FightBreakdownChanged(FightBreakdown breakdown){this.breakdown = breakdown;}
    public FightBreakdown breakdown(){return breakdown;}
}
