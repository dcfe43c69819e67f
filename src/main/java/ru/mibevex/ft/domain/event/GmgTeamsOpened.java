package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.GmgRival;

/**
 * Carries the rival chosen as the target; the reference is stored as given.
 */
public final class GmgTeamsOpened implements DomainEvent {
    private final GmgRival target;
    public GmgTeamsOpened(GmgRival target){this.target = target;}
    public GmgRival target(){return target;}
}
