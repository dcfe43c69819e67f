package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;

/**
 * Carries the trial snapshot to announce, as a public field.
 */
public final class SolarTrialNotice implements DomainEvent {
    public final SolarTrialSnapshot snapshot;
    public SolarTrialNotice(SolarTrialSnapshot snapshot){this.snapshot = snapshot;}
}
