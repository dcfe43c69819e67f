package ru.mibevex.ft.domain.event;

import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.Item;

/**
 * Carries the pet equipment by pet id; the map is stored as given.
 */
public final class PetEquipsChanged implements DomainEvent {
    private final Map<Integer, List<Item>> equips;
    public PetEquipsChanged(Map<Integer, List<Item>> equips){this.equips = equips;}
    public Map<Integer, List<Item>> equips(){return equips;}
}
