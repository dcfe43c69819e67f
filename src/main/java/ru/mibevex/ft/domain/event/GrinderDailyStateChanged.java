package ru.mibevex.ft.domain.event;

/**
 * Has no fields, so one shared instance serves every publish; listeners read the daily state from the use case.
 */
public final class GrinderDailyStateChanged implements DomainEvent {
    public static final GrinderDailyStateChanged INSTANCE = new GrinderDailyStateChanged();
    private GrinderDailyStateChanged(){}
}
