package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.SailStatus;

/**
 * Carries the sail status after the change; the reference is stored as given.
 */
public final class SailStateChanged implements DomainEvent {
    private final SailStatus status;
    public SailStateChanged(SailStatus status){this.status = status;}
    public SailStatus status(){return status;}
}
