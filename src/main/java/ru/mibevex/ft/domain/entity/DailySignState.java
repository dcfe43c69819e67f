/*
 * An immutable daily sign-in state. stamped(row) is true for rows below signTimes. A signFlag of 1
 * means today is claimed. claimableRow, stamped and active turn these into per-row flags for a
 * grid.
 */
package ru.mibevex.ft.domain.entity;

/** Состояние ежедневной отметки. */
public final class DailySignState {

    /**
     * The shared instance returned by unknown(). Because known is false, claimableRow returns -1
     * and stamped is false for every row.
     */
    private static final DailySignState UNKNOWN = new DailySignState(false, 0, 0);

    private final boolean known;
    private final int signTimes;
    private final int signFlag;

    private DailySignState(boolean known, int signTimes, int signFlag) {
        this.known = known;
        this.signTimes = signTimes;
        this.signFlag = signFlag;
    }

    public static DailySignState unknown() {
        return UNKNOWN;
    }

    public static DailySignState of(int signTimes, int signFlag) {
        return new DailySignState(true, signTimes, signFlag);
    }

    public boolean known() {
        return known;
    }

    public int signTimes() {
        return signTimes;
    }

    public boolean claimedToday() {
        return signFlag == 1;
    }

    /** Индекс следующей клетки для получения; {@code -1}, если получать нечего. */
    public int claimableRow() {
        // Example: signTimes 3 with flag 0 gives row 3, the cell after stamped rows 0 to 2. With
        // flag 1 the result is -1.
        if (!known || claimedToday()) return -1;
        return signTimes;
    }

    public boolean stamped(int row) {
        return known && row < signTimes;
    }

    /**
     * When nothing can be claimed, only row -1 matches, so rows 0 and up are all inactive.
     */
    public boolean active(int row) {
        return row == claimableRow();
    }
}
