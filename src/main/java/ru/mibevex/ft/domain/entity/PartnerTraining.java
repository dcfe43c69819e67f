/*
 * Holds a training plan as seven values read back through getters. NONE is the shared all-zero,
 * non-pending instance that Partner substitutes for a null plan.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Снимок плана тренировки: три счётчика очков, ожидает ли план подтверждения
 * и добавки к трём базовым путям.
 */
public final class PartnerTraining {
    /** Тренировка ни разу не запускалась. */
    public static final PartnerTraining NONE = new PartnerTraining(0, 0, 0, false, 0, 0, 0);

    private final int intPoints;
    private final int dexPoints;
    private final int mndPoints;
    private final boolean pending;
    private final int addInt;
    private final int addDex;
    private final int addMnd;

    /**
     * Values are stored exactly as passed, so negative points or additions are kept. Nothing here
     * ties the three point counters to the three additions or to pending.
     */
    public PartnerTraining(final int intPoints, final int dexPoints, final int mndPoints,
            final boolean pending, final int addInt, final int addDex, final int addMnd) {
        this.intPoints = intPoints;
        this.dexPoints = dexPoints;
        this.mndPoints = mndPoints;
        this.pending = pending;
        this.addInt = addInt;
        this.addDex = addDex;
        this.addMnd = addMnd;
    }

    public int intPoints() {
        return intPoints;
    }

    public int dexPoints() {
        return dexPoints;
    }

    public int mndPoints() {
        return mndPoints;
    }

    public boolean pending() {
        return pending;
    }

    public int addInt() {
        return addInt;
    }

    public int addDex() {
        return addDex;
    }

    public int addMnd() {
        return addMnd;
    }
}
