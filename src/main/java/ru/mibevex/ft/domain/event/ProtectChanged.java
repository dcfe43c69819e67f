package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.ProtectState;

/**
 * Carries the new protect state and whether the round advanced with it.
 */
public final class ProtectChanged implements DomainEvent {
    private final ProtectState state;
    private final boolean waveDone;
    public ProtectChanged(ProtectState state, boolean waveDone){this.state = state; this.waveDone = waveDone;}
    public ProtectState state(){return state;}
    public boolean waveDone(){return waveDone;}
}
