package ru.mibevex.ft.domain.event;

/**
 * Has no fields, so one shared instance serves every publish; listeners read the use case.
 */
public final class GrinderChanged implements DomainEvent {
    public static final GrinderChanged INSTANCE = new GrinderChanged();
    private GrinderChanged(){}
}
