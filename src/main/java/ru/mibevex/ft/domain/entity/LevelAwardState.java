/*
 * Holds the level gift state as an immutable value; each with method returns a new instance with
 * one part changed. Callers build the state step by step this way, and the order of calls matters
 * because withFlags clears the pending mark.
 */
package ru.mibevex.ft.domain.entity;

/**
 * Состояние подарков уровня: флаги получения уровней 5/10, уровень героя
 * и признак ожидающего подарка.
 */
public final class LevelAwardState {

    public static final int CLAIMED = 1;

    private final int lv5Flag;
    private final int lv10Flag;
    private final int heroLevel;
    private final boolean pending;

    public LevelAwardState(int lv5Flag, int lv10Flag, int heroLevel, boolean pending) {
        this.lv5Flag = lv5Flag;
        this.lv10Flag = lv10Flag;
        this.heroLevel = heroLevel;
        this.pending = pending;
    }

    /**
     * Both flags start as CLAIMED, the hero level is 0 and nothing is pending.
     */
    public static LevelAwardState empty() {
        return new LevelAwardState(CLAIMED, CLAIMED, 0, false);
    }

    public LevelAwardState withFlags(int lv5, int lv10) {
        // Setting new flags always resets pending to false, so withPending() must come after
        // withFlags() for the mark to survive.
        return new LevelAwardState(lv5, lv10, heroLevel, false);
    }

    public LevelAwardState withHeroLevel(int level) {
        // Keeps the current pending mark, unlike withFlags().
        return new LevelAwardState(lv5Flag, lv10Flag, level, pending);
    }

    public LevelAwardState withPending() {
        return new LevelAwardState(lv5Flag, lv10Flag, heroLevel, true);
    }

    public int lv5Flag() {
        return lv5Flag;
    }

    public int lv10Flag() {
        return lv10Flag;
    }

    public int heroLevel() {
        return heroLevel;
    }

    public boolean pending() {
        return pending;
    }
}
