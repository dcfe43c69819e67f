package ru.mibevex.ft.domain.event;

/**
 * Carries the refusal code of a sail action.
 */
public final class SailRefused implements DomainEvent {
    private final int status;
    public SailRefused(int status){this.status = status;}
    public int status(){return status;}
}
