package ru.mibevex.ft.domain.event;

import ru.mibevex.ft.domain.entity.MineResult;

/**
 * Carries the result of one mine action; the reference is stored as given.
 */
public final class MineDug implements DomainEvent {
    private final MineResult result;
    public MineDug(MineResult result){this.result = result;}
    public MineResult result(){return result;}
}
