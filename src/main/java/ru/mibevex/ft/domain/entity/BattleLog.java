/*
 * Collects everything known about one finished battle: outcome, currency and fame amounts, side
 * names, rewards, drops, both teams' fighters, a car per team, rounds and car charges. The four
 * constructors chain downward, filling mode 0, then BattleCar.NONE for both cars, then an empty
 * charge list, before the full constructor stores the values. Only carCharges is copied; the other
 * lists are kept as passed. car, carFighter, initialCarEnergy and skillOf read this stored state
 * to answer per-team and per-strike questions.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.domain.service.ManacatRules;

/**
 * Результат боя — то, что нужно рисовать.
 */
public final class BattleLog {

    public static final int FLAG_ENEMIES = 1;

    public static final int MODE_PROTECT = 8;

    private final boolean win;
    private final int mode;
    private final int instanceId;
    private final int evaluation;
    private final int gold;
    private final int silver;
    private final int energy;
    private final int fame;
    private final String attackName;
    private final String defendName;
    private final List<BattleReward> rewards;
    private final List<BattleDrop> drop;
    private final List<BattleFighter> attackers;
    private final List<BattleFighter> defenders;
    private final BattleCar attackCar;
    private final BattleCar defendCar;
    private final List<BattleRound> rounds;

    /** Заряды спеца по порядку. */
    private final List<BattleCarCharge> carCharges;

    public BattleLog(boolean win, int instanceId, int evaluation,
                     int gold, int silver, int energy, int fame,
                     String attackName, String defendName,
                     List<BattleReward> rewards, List<BattleDrop> drop,
                     List<BattleFighter> attackers, List<BattleFighter> defenders,
                     List<BattleRound> rounds) {
        // mode defaults to 0.
        this(win, 0, instanceId, evaluation, gold, silver, energy, fame,
                attackName, defendName, rewards, drop, attackers, defenders, rounds);
    }

    public BattleLog(boolean win, int mode, int instanceId, int evaluation,
                     int gold, int silver, int energy, int fame,
                     String attackName, String defendName,
                     List<BattleReward> rewards, List<BattleDrop> drop,
                     List<BattleFighter> attackers, List<BattleFighter> defenders,
                     List<BattleRound> rounds) {
        // Both cars default to BattleCar.NONE, so car(team) does not return null for logs built
        // this way.
        this(win, mode, instanceId, evaluation, gold, silver, energy, fame,
                attackName, defendName, rewards, drop, attackers, defenders,
                BattleCar.NONE, BattleCar.NONE, rounds);
    }

    public BattleLog(boolean win, int mode, int instanceId, int evaluation,
                     int gold, int silver, int energy, int fame,
                     String attackName, String defendName,
                     List<BattleReward> rewards, List<BattleDrop> drop,
                     List<BattleFighter> attackers, List<BattleFighter> defenders,
                     BattleCar attackCar, BattleCar defendCar,
                     List<BattleRound> rounds) {
        // With no charges, initialCarEnergy returns -1 for every team.
        this(win, mode, instanceId, evaluation, gold, silver, energy, fame,
                attackName, defendName, rewards, drop, attackers, defenders,
                attackCar, defendCar, rounds, Collections.emptyList());
    }

    public BattleLog(boolean win, int mode, int instanceId, int evaluation,
                     int gold, int silver, int energy, int fame,
                     String attackName, String defendName,
                     List<BattleReward> rewards, List<BattleDrop> drop,
                     List<BattleFighter> attackers, List<BattleFighter> defenders,
                     BattleCar attackCar, BattleCar defendCar,
                     List<BattleRound> rounds, List<BattleCarCharge> carCharges) {
        this.win = win;
        this.mode = mode;
        this.instanceId = instanceId;
        this.evaluation = evaluation;
        this.gold = gold;
        this.silver = silver;
        this.energy = energy;
        this.fame = fame;
        this.attackName = attackName;
        this.defendName = defendName;
        // These lists are stored by reference, so later changes by the caller are visible through
        // the accessors.
        this.rewards = rewards;
        this.drop = drop;
        this.attackers = attackers;
        this.defenders = defenders;
        this.attackCar = attackCar;
        this.defendCar = defendCar;
        this.rounds = rounds;
        // A null carCharges throws NullPointerException from the ArrayList constructor; the
        // delegating constructors always pass a list.
        this.carCharges = Collections.unmodifiableList(
                new ArrayList<BattleCarCharge>(carCharges));
    }

    /** Заряды спеца по порядку. */
    public List<BattleCarCharge> carCharges() { return carCharges; }

    /**
     * Энергия спеца, с которой команда {@code team} вошла в бой (заряд с раундом {@code -1}).
     *
     * @return {@code -1}, когда такого заряда в логе нет
     */
    public int initialCarEnergy(int team) {
        // The first matching charge wins. With charges (team 0, round -1, energy 40) and (team 0,
        // round 2, energy 70), team 0 gets 40 and team 1 gets -1.
        for (BattleCarCharge charge : carCharges) {
            if (charge.round() == -1 && charge.team() == team) {
                return charge.energy();
            }
        }
        return -1;
    }

    public boolean win() { return win; }
    public int mode() { return mode; }
    public int instanceId() { return instanceId; }
    public int evaluation() { return evaluation; }
    public int gold() { return gold; }
    public int silver() { return silver; }
    public int energy() { return energy; }
    public int fame() { return fame; }
    public String attackName() { return attackName; }
    public String defendName() { return defendName; }
    public List<BattleReward> rewards() { return rewards; }
    public List<BattleDrop> drop() { return drop; }
    public List<BattleFighter> attackers() { return attackers; }
    /**
     * Боец-спец команды в 9-й клетке; {@code null}, если спеца нет или его маг не найден.
     */
    public BattleFighter carFighter(int team) {
        // The role lookup runs before the presence check, so ManacatRules.role is called even when
        // no car is present.
        BattleCar car = car(team);
        int role = ManacatRules.role(car.mageId());
        if (!car.present() || role < 0) {
            return null;
        }
        // A new fighter is built on every call: roleId 9999, empty name, cell 9, mageId set to the
        // role, fameRank 0, petId -1 and 100 of 100 hp so alive() is true. role is true, and
        // attackTeam is true only for team 0.
        return new BattleFighter(9999, "", 9, role, 0, -1, 100, 100, 0, true, team == 0);
    }

    /** Спец команды: 0 — атакующие, иначе защитники. */
    public BattleCar car(int team) { return team == 0 ? attackCar : defendCar; }

    public List<BattleFighter> defenders() { return defenders; }
    public List<BattleRound> rounds() { return rounds; }

    /**
     * Скилл этого удара.
     *
     * <p>При подмене или режиме 1: скилл удара, если спец команды на поле и скилл задан,
     * иначе скилл спеца, если он не {@code -1}. В остальных случаях — скилл удара.</p>
     */
    public int skillOf(BattleAction action, BattleStrike strike) {
        if (action.standIn() || action.mode() == 1) {
            // strike.skillId() > 0 is the same test as BattleStrike.hasSkill().
            if (car(action.teamId()).present() && strike.skillId() > 0) {
                return strike.skillId();
            }
            int skill = car(action.teamId()).skill();
            if (skill != -1) {
                return skill;
            }
        }
        return strike.skillId();
    }
}
