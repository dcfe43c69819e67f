package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.LocationCombatant;

/**
 * One strike on a location map. The fields are public and final, stored unchecked, so attacker or
 * target may be null; animateAttacker tells whether the attacker plays its strike.
 */
public final class LocationStrike implements DomainEvent {
    public final LocationCombatant attacker;
    public final LocationCombatant target;
    public final long damage;
    public final boolean animateAttacker;

    public LocationStrike(LocationCombatant attacker, LocationCombatant target, long damage, boolean animateAttacker){
        this.attacker = attacker;
        this.target = target;
        this.damage = damage;
        this.animateAttacker = animateAttacker;
    }
}
