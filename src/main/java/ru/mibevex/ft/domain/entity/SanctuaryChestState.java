/*
 * Holds one snapshot of a map's chests: map id, server time, respawn moment and an owned copy of
 * the chest array, where each chest has a key, a generation string, a tier, a position and a state
 * code.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Chests on the sanctuary map.
 */
public final class SanctuaryChestState {
    public static final int MAP = 32_154;

    public static final class Chest {
        public final LocationKey key;
        public final String generation;
        public final int tier;
        public final int x;
        public final int y;
        public final int state;

        public Chest(LocationKey key, String generation, int tier, int x, int y, int state) {
            this.key = key;
            this.generation = generation;
            this.tier = tier;
            this.x = x;
            this.y = y;
            this.state = state;
        }

        /**
         * Only state codes 0 and 1 count as visible; any other value, including negatives, hides
         * the chest.
         */
        public boolean visible() {
            return state == 0 || state == 1;
        }
    }

    public final int mapId;
    public final long serverTime;
    public final long respawnAt;
    public final Chest[] chests;

    public SanctuaryChestState(int mapId, long serverTime, long respawnAt, Chest[] chests) {
        this.mapId = mapId;
        this.serverTime = serverTime;
        this.respawnAt = respawnAt;
        // A null array becomes empty. Otherwise the array is cloned, so later writes to the
        // caller's array don't reach this snapshot.
        this.chests = chests == null ? new Chest[0] : chests.clone();
    }
}
