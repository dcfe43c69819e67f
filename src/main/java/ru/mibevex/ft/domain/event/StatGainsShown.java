package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.StatGain;

/**
 * Carries the stat gains to show; the list is stored as given.
 */
public final class StatGainsShown implements DomainEvent {
    private final List<StatGain> gains;
    public StatGainsShown(List<StatGain> gains){this.gains = gains;}
    public List<StatGain> gains(){return gains;}
}
