/*
 * One participant's turn in a battle, with the actor given by team and role and the turn kind by a
 * mode constant: fighter, vehicle or substitution. Its content is split in play order into
 * beforeEvents, then strikes, then afterEvents. The lists are stored as given.
 */
package ru.mibevex.ft.domain.entity;

import java.util.List;

/** Ход участника боя: события до ударов, удары и события после. */
public final class BattleAction {

    /** Ход бойца. */
    public static final int MODE_FIGHTER = 0;

    /** Ход транспорта. */
    public static final int MODE_CAR = 1;

    /** Замена участника. */
    public static final int MODE_STAND_IN = 2;

    private final int teamId;
    /**
     * Expected to hold one of the MODE_ constants; this class checks only for MODE_STAND_IN.
     */
    private final int mode;
    private final int roleId;
    private final int sing;
    private final int petSkill;

    private final List<BattleEvent> beforeEvents;
    private final List<BattleStrike> strikes;
    private final List<BattleEvent> afterEvents;

    public BattleAction(int teamId,
                        int mode,
                        int roleId,
                        int sing,
                        int petSkill,
                        List<BattleEvent> beforeEvents,
                        List<BattleStrike> strikes,
                        List<BattleEvent> afterEvents) {
        this.teamId = teamId;
        this.mode = mode;
        this.roleId = roleId;
        this.sing = sing;
        this.petSkill = petSkill;
        this.beforeEvents = beforeEvents;
        this.strikes = strikes;
        this.afterEvents = afterEvents;
    }

    public int teamId() { return teamId; }
    public int mode() { return mode; }

    /** Ход — замена участника. */
    public boolean standIn() { return mode == MODE_STAND_IN; }
    public int roleId() { return roleId; }
    public int sing() { return sing; }
    public int petSkill() { return petSkill; }

    /** События, которые играют до ударов. */
    public List<BattleEvent> beforeEvents() { return beforeEvents; }
    /**
     * Played after beforeEvents and before afterEvents.
     */
    public List<BattleStrike> strikes() { return strikes; }
    public List<BattleEvent> afterEvents() { return afterEvents; }
}
