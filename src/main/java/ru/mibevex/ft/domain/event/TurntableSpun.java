package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.TurntableAward;

/**
 * Carries the awards of one spin; the list is stored as given.
 */
public final class TurntableSpun implements DomainEvent {
    private final List<TurntableAward> awards;
    public TurntableSpun(List<TurntableAward> awards){this.awards = awards;}
    public List<TurntableAward> awards(){return awards;}
}
