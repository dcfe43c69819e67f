package ru.mibevex.ft.domain.event;

/**
 * Holds the instance whose enemy info is shown, with no range check.
 */
public final class EnemyInfoShown implements DomainEvent {
    private final int instanceId;
    public EnemyInfoShown(int instanceId){this.instanceId = instanceId;}
    public int instanceId(){return instanceId;}
}
