package ru.mibevex.ft.domain.event;

import java.util.Map;

/**
 * Carries the magic position levels by node id; the map is stored as given.
 */
public final class MagicPositionsChanged implements DomainEvent {
    private final Map<Integer, Integer> levels;
    public MagicPositionsChanged(Map<Integer, Integer> levels){this.levels = levels;}
    public Map<Integer, Integer> levels(){return levels;}
}
