/*
 * Records a team's vehicle energy at a point in the battle. The point is given by the round number
 * and by the turn it follows.
 */
package ru.mibevex.ft.domain.entity;

/** Заряд транспорта команды в раунде после указанного хода. */
public final class BattleCarCharge {

    private final int round;
    private final int afterAction;
    private final int team;
    private final int energy;

    public BattleCarCharge(int round, int afterAction, int team, int energy) {
        this.round = round;
        this.afterAction = afterAction;
        this.team = team;
        this.energy = energy;
    }

    public int round() { return round; }
    public int afterAction() { return afterAction; }
    public int team() { return team; }
    public int energy() { return energy; }
}
