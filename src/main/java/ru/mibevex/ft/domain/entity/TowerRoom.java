/*
 * Describes one tower encounter by floor and fight number, with its instance, pass-item cost,
 * level requirement and two reward arrays. isFloorClear marks the fight that ends a floor.
 */
package ru.mibevex.ft.domain.entity;

/**
 * One tower room - a floor's N-th encounter.
 */
public final class TowerRoom {

    /** Encounters per floor. */
    public static final int FIGHTS_PER_FLOOR = 10;

    private final int id;
    private final int floor;
    private final int fight;
    private final int instanceId;
    private final int passItemId;
    private final int passItemCount;
    private final int needLevel;
    private final int[] fixedReward;
    private final int[] weightedReward;

    public TowerRoom(int id, int floor, int fight, int instanceId, int passItemId, int passItemCount,
                     int needLevel, int[] fixedReward, int[] weightedReward) {
        this.id = id;
        this.floor = floor;
        this.fight = fight;
        this.instanceId = instanceId;
        this.passItemId = passItemId;
        this.passItemCount = passItemCount;
        this.needLevel = needLevel;
        // Both arrays are stored and later returned without copying. The caller and this room
        // share them, so an element change through either is seen by both.
        this.fixedReward = fixedReward;
        this.weightedReward = weightedReward;
    }

    public int id() {
        return id;
    }

    public int floor() {
        return floor;
    }

    public int fight() {
        return fight;
    }

    public int instanceId() {
        return instanceId;
    }

    public int passItemId() {
        return passItemId;
    }

    public int passItemCount() {
        return passItemCount;
    }

    public int needLevel() {
        return needLevel;
    }

    public int[] fixedReward() {
        return fixedReward;
    }

    public int[] weightedReward() {
        return weightedReward;
    }

    /** This room is the floor's last encounter. */
    public boolean isFloorClear() {
        // True only when fight is exactly 10. Fight 9 returns false, and so would any larger
        // number.
        return fight == FIGHTS_PER_FLOOR;
    }
}
