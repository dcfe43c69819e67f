package ru.mibevex.ft.domain.entity;

/**
 * Progression state of the tower. Immutable.
 *
 * <p>{@link #currentFloor} greater than zero means a climb is in progress.</p>
 */
public final class TowerState {

    /** Value meaning «no tower data yet» / «no active climb». */
    public static final int NONE = -1;

    private final int recordFloor;
    private final int recordFight;
    private final long recordDate;
    private final String recordName;
    private final int myMaxFloor;
    private final int currentFloor;
    private final int currentFight;

    /** Baseline: no record, no climb. */
    public TowerState() {
        // With NONE as current floor and fight, both inRun() and floorCleared() return false.
        this(NONE, 0, 0L, "", 0, NONE, NONE);
    }

    public TowerState(int recordFloor, int recordFight, long recordDate, String recordName,
                      int myMaxFloor, int currentFloor, int currentFight) {
        this.recordFloor = recordFloor;
        this.recordFight = recordFight;
        this.recordDate = recordDate;
        this.recordName = recordName;
        this.myMaxFloor = myMaxFloor;
        this.currentFloor = currentFloor;
        this.currentFight = currentFight;
    }

    public int recordFloor() {
        return recordFloor;
    }

    public int recordFight() {
        return recordFight;
    }

    public long recordDate() {
        return recordDate;
    }

    public String recordName() {
        return recordName;
    }

    public int myMaxFloor() {
        return myMaxFloor;
    }

    public int currentFloor() {
        return currentFloor;
    }

    public int currentFight() {
        return currentFight;
    }

    /** A climb is in progress. */
    public boolean inRun() {
        // A current floor of 0 or NONE, or a fight of NONE, means no climb is running.
        return currentFloor > 0 && currentFight >= 0;
    }

    /** On a floor with no current fight. */
    public boolean floorCleared() {
        // A positive floor with fight -1 means the floor is cleared, which never overlaps inRun().
        return currentFloor > 0 && currentFight == -1;
    }

    /**
     * id of the current room ({@code (currentFloor - 1) * FIGHTS_PER_FLOOR + currentFight}),
     * or {@code -1} between climbs.
     */
    public int currentRoomId() {
        if (!inRun()) {
            return -1;
        }
        // Floor 3, fight 4 gives 2 * 10 + 4 = 24. Floor 1, fight 1 gives 1.
        return (currentFloor - 1) * TowerRoom.FIGHTS_PER_FLOOR + currentFight;
    }

    /**
     * Whether {@code floor} is enterable: the unlocked floors ({@code myMaxFloor}) plus the one above them.
     */
    public boolean floorUnlocked(int floor) {
        // With myMaxFloor 0 only floor 1 is open; with 5, floors 1..6. Floor 0 and negatives are
        // never open.
        return floor > 0 && floor <= myMaxFloor + 1;
    }
}
