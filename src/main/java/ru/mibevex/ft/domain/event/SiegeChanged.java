package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the single shared instance signals that the siege state changed.
 */
public final class SiegeChanged implements DomainEvent {
    public static final SiegeChanged INSTANCE = new SiegeChanged();
    private SiegeChanged(){}
}
