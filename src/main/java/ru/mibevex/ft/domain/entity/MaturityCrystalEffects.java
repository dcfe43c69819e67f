/*
 * Immutable record of crystal effects on a map at a given server time. It holds a target key, a
 * multiplier and an array of effects, each with an id and an end time.
 */
package ru.mibevex.ft.domain.entity;

public final class MaturityCrystalEffects {
    public final int mapId;
    public final long serverTime;
    public final LocationKey target;
    public final int multiplier;
    public final Effect[] effects;

    public MaturityCrystalEffects(int mapId, long serverTime, LocationKey target,
                                  int multiplier, Effect[] effects) {
        this.mapId = mapId;
        this.serverTime = serverTime;
        this.target = target;
        this.multiplier = multiplier;
        // Only the array is cloned; the Effect objects are shared with the caller. A null array
        // throws NullPointerException.
        this.effects = effects.clone();
    }

    public static final class Effect {
        public final String id;
        public final long endsAt;

        public Effect(String id, long endsAt) {
            this.id = id;
            this.endsAt = endsAt;
        }
    }
}
