package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.SiegeOutcome;

/**
 * Carries the outcome of the siege; the reference is stored as given.
 */
public final class SiegeFinished implements DomainEvent {
    private final SiegeOutcome outcome;
    public SiegeFinished(SiegeOutcome outcome){this.outcome = outcome;}
    public SiegeOutcome outcome(){return outcome;}
}
