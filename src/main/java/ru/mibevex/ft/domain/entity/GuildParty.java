/*
 * Holds a guild party's duration and tick interval, with its tiers indexed by type for lookup.
 * EMPTY is a shared instance with zeros and no tiers.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 길드 파티 구성. 단계는 type으로 찾는다. */
public final class GuildParty {
    public static final GuildParty EMPTY = new GuildParty(0, 0, Collections.<GuildPartyTier>emptyList());

    private final Map<Integer, GuildPartyTier> tiers = new HashMap<Integer, GuildPartyTier>();
    private final int duration, tickInterval;

    public GuildParty(int duration, int tickInterval, List<GuildPartyTier> tiers) {
        this.duration = duration; this.tickInterval = tickInterval;
        // Tiers are keyed by type(). If two tiers share a type, the later one in the list replaces
        // the earlier. tier(type) returns null for a type that is not present.
        for (GuildPartyTier tier : tiers) this.tiers.put(tier.type(), tier);
    }

    public int duration() { return duration; }
    public int tickInterval() { return tickInterval; }
    public GuildPartyTier tier(int type) { return tiers.get(type); }
}
