/*
 * Immutable snapshot of one spirit's values: level, current soul, the actGrow and unitGrow pair, a
 * state code and a fight probability.
 */
package ru.mibevex.ft.domain.entity;

public final class StarSpirit {

    /**
     * Codes for the state field. The constructor does not check that state holds one of them.
     */
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_REST = 1;
    public static final int STATE_FIGHT = 2;

    private final int id;
    private final int level;
    private final int nowSoul;
    private final int actGrow;
    private final int unitGrow;
    private final int state;
    private final int fightProbability;

    /**
     * All seven values are assigned as given, with no validation or defaults.
     */
    public StarSpirit(int id, int level, int nowSoul, int actGrow, int unitGrow,
                      int state, int fightProbability) {
        this.id = id;
        this.level = level;
        this.nowSoul = nowSoul;
        this.actGrow = actGrow;
        this.unitGrow = unitGrow;
        this.state = state;
        this.fightProbability = fightProbability;
    }

    public int id() { return id; }

    public int level() { return level; }

    public int nowSoul() { return nowSoul; }

    public int actGrow() { return actGrow; }

    public int unitGrow() { return unitGrow; }

    public int state() { return state; }

    public int fightProbability() { return fightProbability; }
}
