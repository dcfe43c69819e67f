/*
 * Immutable snapshot of a player's daily arena record: ranking position, daily and lifetime bout
 * counts, five reward-box flags, the rival list and two deadlines. The constructor copies the box
 * array and the rival list, so later changes to the caller's objects do not reach this state. The
 * getters derive remaining bouts and remaining time from the stored values and a current time
 * passed in by the caller.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Состояние арены PK. */
public final class ArenaState {

    /** Число коробок за день. */
    public static final int BOXES = 5;

    private final int position;
    private final int winsToday;
    private final int timesUsed;
    private final int maxTimes;
    private final int totalWins;
    private final int totalTimes;
    /**
     * Always exactly BOXES long, whatever length the caller passed in; the constructor fills it.
     */
    private final boolean[] boxTaken;       // 5 коробок
    private final int rankReward;
    private final List<ArenaRival> rivals;
    /**
     * 0 means no freeze is set, and left then reports 0.
     */
    private final long freezeUntil;         // конец заморозки
    private final long refreshUntil;        // конец лимита обновления соперников

    public ArenaState() {
        // Empty state: all counters are zero, no box is taken, there are no rivals and no
        // deadlines.
        this(0, 0, 0, 0, 0, 0, new boolean[BOXES], 0,
                Collections.<ArenaRival>emptyList(), 0, 0);
    }

    public ArenaState(int position, int winsToday, int timesUsed, int maxTimes, int totalWins,
                      int totalTimes, boolean[] boxTaken, int rankReward, List<ArenaRival> rivals,
                      long freezeUntil, long refreshUntil) {
        this.position = position;
        this.winsToday = winsToday;
        this.timesUsed = timesUsed;
        this.maxTimes = maxTimes;
        this.totalWins = totalWins;
        this.totalTimes = totalTimes;
        // A shorter input leaves the trailing entries false, and a longer one is cut off: a
        // 7-element array keeps only indexes 0..4. A null input leaves every flag false.
        this.boxTaken = new boolean[BOXES];
        if (boxTaken != null) {
            int n = Math.min(BOXES, boxTaken.length);
            for (int i = 0; i < n; i++) this.boxTaken[i] = boxTaken[i];
        }
        this.rankReward = rankReward;
        // A null list becomes an empty list. Any other list is copied and wrapped read-only, so
        // rivals() cannot be used to change the state.
        this.rivals = rivals == null
                ? Collections.<ArenaRival>emptyList()
                : Collections.unmodifiableList(new ArrayList<ArenaRival>(rivals));
        this.freezeUntil = freezeUntil;
        this.refreshUntil = refreshUntil;
    }

    public int position() { return position; }
    public int winsToday() { return winsToday; }
    public int timesUsed() { return timesUsed; }
    public int maxTimes() { return maxTimes; }
    /** Осталось поединков сегодня, не меньше 0. */
    public int timesLeft() { int left = maxTimes - timesUsed; return left < 0 ? 0 : left; }
    public int totalWins() { return totalWins; }
    public int totalTimes() { return totalTimes; }
    /**
     * An index out of range returns false instead of throwing.
     */
    public boolean boxTaken(int index) { return index >= 0 && index < BOXES && boxTaken[index]; }
    public int rankReward() { return rankReward; }
    public List<ArenaRival> rivals() { return rivals; }

    /** Оставшееся время заморозки. */
    public long freezeLeft(long now) { return left(freezeUntil, now); }
    /**
     * True only while a freeze deadline is set and still lies after now.
     */
    public boolean frozen(long now) { return freezeLeft(now) > 0; }

    /** Оставшееся время до сброса лимита обновления соперников. */
    public long refreshLeft(long now) { return left(refreshUntil, now); }

    /** 0, если срок не задан или уже истёк. */
    private static long left(long until, long now) {
        // An until of 0 means no deadline. With until 1500 and now 1000 the result is 500; with
        // now 2000 it is 0, not a negative number.
        if (until == 0) return 0;
        long d = until - now;
        return d < 0 ? 0 : d;
    }
}
