package ru.mibevex.ft.domain.event;

import java.util.List;

import ru.mibevex.ft.domain.entity.LocationKey;

/**
 * Loot dropped on a location map: who got it, silver, exp and {item id, count} pairs. The fields
 * are public and final, stored as given; the item list is the caller's own, not a copy.
 */
public final class LocationLoot implements DomainEvent {
    public final int mapId;
    public final LocationKey recipient;
    public final long silver;
    public final long exp;
    public final List<int[]> items;

    public LocationLoot(int mapId, LocationKey recipient, long silver, long exp, List<int[]> items){
        this.mapId = mapId;
        this.recipient = recipient;
        this.silver = silver;
        this.exp = exp;
        this.items = items;
    }
}
