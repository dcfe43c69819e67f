package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.DailyLimits;

/**
 * Carries the daily limits; the reference is stored as given.
 */
public final class LimitsChanged implements DomainEvent {
    private final DailyLimits limits;
    public LimitsChanged(DailyLimits limits){this.limits = limits;}
    public DailyLimits limits(){return limits;}
}
