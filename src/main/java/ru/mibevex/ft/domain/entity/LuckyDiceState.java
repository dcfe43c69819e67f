/*
 * Immutable snapshot of the Lucky Dice board. It holds counters, costs, server times, the cell
 * list, pending and finish rewards, and a bit mask of pending events that hasPending tests. The
 * constructor copies every list into an unmodifiable one, and the getters return those copies.
 * CLOSED stands for a disabled board.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

/** Снимок состояния поля «Lucky Dice». */
public final class LuckyDiceState {
    public static final int FINISH_POSITION = 61;
    public static final int BOARD_COUNT = 4;
    /**
     * Bit flags for pendingMask; BONUS and PENDING_FINISH share the value 4, so either name tests
     * the same bit.
     */
    public static final int CHEST = 1;
    public static final int BATTLE = 2;
    public static final int BONUS = 4;
    public static final int PENDING_FINISH = 4;
    public static final int FINISH = 8;

    /**
     * One board position with its own flag mask.
     */
    public static final class Cell {
        public final int position;
        public final int mask;

        public Cell(int position, int mask) {
            this.position = position;
            this.mask = mask;
        }
    }

    /** Предмет награды и его количество. */
    public static final class Reward {
        public final int itemId;
        public final int count;

        public Reward(int itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }
    }

    /**
     * Disabled, position 1, all counters, costs and times 0, board 0 and empty lists; being
     * immutable, one shared instance serves every use.
     */
    public static final LuckyDiceState CLOSED = new LuckyDiceState(
            false, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0L, 0L, 0L,
            Collections.<Cell>emptyList(), Collections.<Reward>emptyList(), 0, Collections.<Reward>emptyList());

    private final boolean enabled;
    private final int result;
    private final int revision;
    private final int position;
    private final int freeRemaining;
    private final int goldRemaining;
    private final int lastRoll;
    private final int pendingMask;
    /** Результат последней встречи. */
    private final int lastFight;
    private final int goldCost;
    private final int skipCost;
    private final long serverNowMs;
    private final long cooldownUntilMs;
    private final long nextResetMs;
    private final List<Cell> cells;
    private final List<Reward> pendingItems;
    // Номер столика.
    private final int board;
    // Награды за финиш.
    private final List<Reward> finishItems;

    /**
     * Values are stored in declared order, and many adjacent parameters are ints, so swapped
     * arguments still compile.
     */
    public LuckyDiceState(boolean enabled, int result, int revision, int position, int freeRemaining,
                          int goldRemaining, int lastRoll, int pendingMask, int lastFight,
                          int goldCost, int skipCost,
                          long serverNowMs, long cooldownUntilMs, long nextResetMs, List<Cell> cells,
                          List<Reward> pendingItems, int board, List<Reward> finishItems) {
        this.enabled = enabled;
        this.result = result;
        this.revision = revision;
        this.position = position;
        this.freeRemaining = freeRemaining;
        this.goldRemaining = goldRemaining;
        this.lastRoll = lastRoll;
        this.pendingMask = pendingMask;
        this.lastFight = lastFight;
        this.goldCost = goldCost;
        this.skipCost = skipCost;
        this.serverNowMs = serverNowMs;
        this.cooldownUntilMs = cooldownUntilMs;
        this.nextResetMs = nextResetMs;
        // List.copyOf throws NullPointerException on a null list or a null element, and callers
        // cannot change the stored lists.
        this.cells = List.copyOf(cells);
        this.pendingItems = List.copyOf(pendingItems);
        this.board = board;
        this.finishItems = List.copyOf(finishItems);
    }

    public boolean enabled() { return enabled; }
    public int result() { return result; }
    public int revision() { return revision; }
    public int position() { return position; }
    public int freeRemaining() { return freeRemaining; }
    public int goldRemaining() { return goldRemaining; }
    public int lastRoll() { return lastRoll; }
    public int pendingMask() { return pendingMask; }
    public int lastFight() { return lastFight; }
    public int goldCost() { return goldCost; }
    public int skipCost() { return skipCost; }
    public long serverNowMs() { return serverNowMs; }
    public long cooldownUntilMs() { return cooldownUntilMs; }
    public long nextResetMs() { return nextResetMs; }
    public List<Cell> cells() { return cells; }
    public List<Reward> pendingItems() { return pendingItems; }
    public int board() { return board; }
    public List<Reward> finishItems() { return finishItems; }

    /**
     * True when any bit of the argument is set: pendingMask 6 holds BATTLE and BONUS, so
     * hasPending(BATTLE) is true and hasPending(CHEST) is false.
     */
    public boolean hasPending(int bit) { return (pendingMask & bit) != 0; }
}
