/*
 * Mutable holder for one decoded location packet. LocationCombatDecoder fills only the fields its
 * command uses, and the rest keep their defaults: zero, false, null, or an empty collection. The
 * maps are LinkedHashMap, so iteration follows wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.LocationBoulder;
import ru.mibevex.ft.domain.entity.LocationEntity;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.LocationPlayerLabel;
import ru.mibevex.ft.domain.entity.LocationShamanCast;

/** Один серверный пакет локации или видимого боя. */
public final class LocationCombatMessage implements IncomingMessage {
    public int command; public int mapId; public long serverTime; public LocationKey self;
    /**
     * Each element of items is a two-int pair, read in the order it appears on the wire.
     */
    public List<LocationEntity> entities = new ArrayList<>(); public List<LocationKey> keys =
            new ArrayList<>(); public List<int[]> items = new ArrayList<>();
    public Map<LocationKey, String> guilds = new LinkedHashMap<>();
    /**
     * Maps a participant key to the long value decoded for command 5559.
     */
    public Map<LocationKey, Long> protection = new LinkedHashMap<>();
    /**
     * Maps a participant key to the long value decoded for command 5622.
     */
    public Map<LocationKey, Long> roots = new LinkedHashMap<>();
    public Map<LocationKey, LocationPlayerLabel> labels = new LinkedHashMap<>();
    public List<LocationBoulder> boulders = new ArrayList<>();
    public List<LocationShamanCast> shamanCasts = new ArrayList<>();
    public int remainSeconds; public boolean peace; public LocationKey attacker; public LocationKey target;
    public long damage; public LocationKey recipient; public long silver; public long exp;
}
