/*
 * Immutable record of one inn mini-game round: step, result code, money type and count. won, lost
 * and drawn each test the result against one RESULT constant.
 */
package ru.mibevex.ft.domain.entity;

/** One round of the inn mini-game. */
public final class InnGameRound {
    /** {@code result} codes. */
    public static final int RESULT_LOSE = 1;
    public static final int RESULT_DRAW = 2;
    public static final int RESULT_WIN = 3;

    private final int step;
    private final int result;
    private final int moneyType;
    private final int count;

    public InnGameRound(int step, int result, int moneyType, int count) {
        this.step = step;
        this.result = result;
        this.moneyType = moneyType;
        this.count = count;
    }

    public int step() { return step; }
    public int result() { return result; }
    public int moneyType() { return moneyType; }
    public int count() { return count; }

    /**
     * A result code outside 1 to 3 makes all three tests false.
     */
    public boolean won() { return result == RESULT_WIN; }
    public boolean lost() { return result == RESULT_LOSE; }
    public boolean drawn() { return result == RESULT_DRAW; }
}
