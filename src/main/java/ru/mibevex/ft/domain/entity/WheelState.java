/*
 * Snapshot of a wheel event with 10 outer and 5 inner fields. It combines whether the event is
 * open, the spin count, a happy meter, free seconds and the field that came up.
 */
package ru.mibevex.ft.domain.entity;

/** Состояние колеса: внешний и внутренний круги полей. */
public final class WheelState {

    public static final int OUTER_CELLS = 10;
    public static final int INNER_CELLS = 5;
    /**
     * 15 fields in total; the cell indexes run 0 to 14.
     */
    public static final int CELLS = OUTER_CELLS + INNER_CELLS;
    /**
     * One full happy meter; the inner circle needs at least this amount.
     */
    public static final int HAPPY_FULL = 100;
    public static final int NO_CELL = -1;

    private final long actTime;
    private final int count;
    private final int happy;
    private final int freeSeconds;
    private final int itemId;

    public WheelState(long actTime, int count, int happy, int freeSeconds, int itemId) {
        this.actTime = actTime;
        this.count = count;
        this.happy = happy;
        this.freeSeconds = freeSeconds;
        this.itemId = itemId;
    }

    /** Неизвестное состояние: событие считается открытым, результата нет. */
    public static WheelState unknown() {
        // Any non-zero actTime makes eventOpen() true, and itemId 0 means hasResult() is false.
        return new WheelState(1, 0, 0, 0, 0);
    }

    public long actTime() { return actTime; }
    public int count() { return count; }
    public int happy() { return happy; }
    public int freeSeconds() { return freeSeconds; }
    public int itemId() { return itemId; }
    public boolean eventOpen() { return actTime != 0; }

    /**
     * itemId counts from 1, so itemId 3 becomes cell index 2 in cell().
     */
    public boolean hasResult() { return itemId != 0; }

    /** Текущее выпавшее поле; -1, когда результата нет. */
    public int cell() { return hasResult() ? itemId - 1 : NO_CELL; }

    public boolean innerReady() { return happy >= HAPPY_FULL; }
    /**
     * Integer division counts the whole meters filled; for example, happy 250 gives 2 and happy 99
     * gives 0.
     */
    public int innerStock() { return happy / HAPPY_FULL; }
}
