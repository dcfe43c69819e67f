package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the single shared instance signals that the mine machine state changed.
 */
public final class MineMachineChanged implements DomainEvent {
    public static final MineMachineChanged INSTANCE = new MineMachineChanged();
    private MineMachineChanged(){}
}
