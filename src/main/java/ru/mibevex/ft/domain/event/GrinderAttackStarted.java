package ru.mibevex.ft.domain.event;

/**
 * Names both sides of the exchange with the damage each one took; values are stored unchecked.
 */
public final class GrinderAttackStarted implements DomainEvent {
    private final String attackerId;
    private final String defenderId;
    private final long attackerDamage;
    private final long defenderDamage;

    public GrinderAttackStarted(String attackerId, String defenderId, long attackerDamage, long defenderDamage){
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.attackerDamage = attackerDamage;
        this.defenderDamage = defenderDamage;
    }

    public String attackerId(){return attackerId;}
    public String defenderId(){return defenderId;}
    public long attackerDamage(){return attackerDamage;}
    public long defenderDamage(){return defenderDamage;}
}
