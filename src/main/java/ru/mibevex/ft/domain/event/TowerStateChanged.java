package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.TowerState;

/**
 * Carries the new tower state; the reference is stored as given.
 */
public final class TowerStateChanged implements DomainEvent {
    private final TowerState state;
    public TowerStateChanged(TowerState state){this.state = state;}
    public TowerState state(){return state;}
}
