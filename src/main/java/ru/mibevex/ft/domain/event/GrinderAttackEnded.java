package ru.mibevex.ft.domain.event;

/**
 * Names both sides of the finished exchange and whether each one died; ids are stored unchecked.
 */
public final class GrinderAttackEnded implements DomainEvent {
    private final String attackerId;
    private final String defenderId;
    private final boolean attackerDied;
    private final boolean defenderDied;

    public GrinderAttackEnded(String attackerId, String defenderId, boolean attackerDied, boolean defenderDied){
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.attackerDied = attackerDied;
        this.defenderDied = defenderDied;
    }

    public String attackerId(){return attackerId;}
    public String defenderId(){return defenderId;}
    public boolean attackerDied(){return attackerDied;}
    public boolean defenderDied(){return defenderDied;}
}
