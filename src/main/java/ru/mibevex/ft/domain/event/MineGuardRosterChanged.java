package ru.mibevex.ft.domain.event;

/**
 * Has no fields; the single shared instance signals that the guard roster changed.
 */
public final class MineGuardRosterChanged implements DomainEvent {
    public static final MineGuardRosterChanged INSTANCE = new MineGuardRosterChanged();
    private MineGuardRosterChanged(){}
}
