package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GrinderOutcome;

/**
 * Carries the outcome of the finished event; the reference is stored as given.
 */
public final class GrinderFinished implements DomainEvent {
    private final GrinderOutcome outcome;
    public GrinderFinished(GrinderOutcome outcome){this.outcome = outcome;}
    public GrinderOutcome outcome(){return outcome;}
}
