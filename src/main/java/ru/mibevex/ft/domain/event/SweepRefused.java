package ru.mibevex.ft.domain.event;

/**
 * Carries the reason a sweep was refused.
 */
public final class SweepRefused implements DomainEvent {
    private final String reason;
    public SweepRefused(String reason){this.reason = reason;}
    public String reason(){return reason;}
}
