/*
 * Immutable world tree state for a tree that is either the player's own or someone else's, with
 * counters and a cooldown. The cooldown is held both as a raw coldTime and as an absolute end
 * time. The eight-argument constructor derives that end from the current clock, so cooldownLeft
 * counts down from construction time.
 */
package ru.mibevex.ft.domain.entity;

/** Иммутабельное состояние мирового дерева. */
public final class TreeState {
    private final boolean own; private final String ownerId, ownerName;
    private final int level, exp, waterCount, getCount, coldTime; private final long cooldownUntilMs;

    /**
     * Default state: not own, empty owner, level 1, zero counters and no cooldown.
     */
    public TreeState() { this(false, "", "", 1, 0, 0, 0, 0); }

    public TreeState(boolean own, String ownerId, String ownerName, int level, int exp,
                     int waterCount, int getCount, int coldTime) {
        // coldTime is added as milliseconds, with negatives counted as 0. At clock T, a coldTime
        // of 30,000 gives an end of T + 30,000.
        this(own, ownerId, ownerName, level, exp, waterCount, getCount, coldTime,
                System.currentTimeMillis() + (coldTime < 0 ? 0 : coldTime));
    }
    public TreeState(boolean own, String ownerId, String ownerName, int level, int exp,
                     int waterCount, int getCount, int coldTime, long cooldownUntilMs) {
        this.own = own; this.ownerId = ownerId == null ? "" : ownerId;
        this.ownerName = ownerName == null ? "" : ownerName; this.level = level; this.exp = exp;
        this.waterCount = waterCount; this.getCount = getCount; this.coldTime = coldTime;
        this.cooldownUntilMs = cooldownUntilMs;
    }
    public boolean own() { return own; }
    /**
     * Copies every field, including the stored end time, so changing ownership does not restart
     * the cooldown.
     */
    public TreeState withOwn(boolean value) {
        return new TreeState(value, ownerId, ownerName, level, exp, waterCount, getCount,
                coldTime, cooldownUntilMs);
    }
    public String ownerId() { return ownerId; }
    public String ownerName() { return ownerName; }
    public int level() { return level; }
    public int exp() { return exp; }
    /**
     * The watering count is reported only for one's own tree; for another's tree it reads 0.
     */
    public int watersDone() { return own ? waterCount : 0; }
    /**
     * For another's tree, a nonzero waterCount allows friend watering. For one's own tree this is
     * always false.
     */
    public boolean friendWaterAllowed() { return !own && waterCount != 0; }
    public int shakesDone() { return getCount; }
    public int cooldownMillis() { return coldTime; }
    public long cooldownLeft(long now) {
        // A non-positive coldTime means no cooldown whatever the end time. Otherwise the remainder
        // is clamped at 0: with the end at T + 30,000 and now at T + 10,000, the result is 20,000.
        return coldTime <= 0 ? 0 : Math.max(0, cooldownUntilMs - now);
    }
}
