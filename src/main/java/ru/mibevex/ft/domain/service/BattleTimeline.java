/*
 * Builds a time-ordered list of BattleStep records from a BattleLog, each stamped with the second
 * at which it should play. build walks the log in a fixed order: opening sing values for both
 * sides, then for each round its events, car charges and fighter actions, and finally a FINISH
 * step. Each action expands into strikes, and each strike asks the Animations and Skills
 * collaborators for durations, hit fractions and attack modes. The clock is a local float passed
 * into every helper, and it moves only through the values those helpers return. Steps are appended
 * in the order they are generated, and many steps can share one timestamp.
 */
package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.BattleAction;
import ru.mibevex.ft.domain.entity.BattleCarCharge;
import ru.mibevex.ft.domain.entity.BattleEvent;
import ru.mibevex.ft.domain.entity.BattleFighter;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.BattleRound;
import ru.mibevex.ft.domain.entity.BattleStrike;
import ru.mibevex.ft.domain.entity.BattleTarget;

/**
 * Превращает {@link BattleLog} в линейный план шагов боя.
 */
public final class BattleTimeline {

    /**
     * Seconds added to the attack start when a strike moves to its first target, so MOVE precedes
     * ATTACK by this amount.
     */
    public static final float MOVE_SECONDS = 0.3F;
    /** Длительность атаки, если анимация не дала своей. */
    private static final float FALLBACK_ATTACK = 0.2F;
    /** Пауза после завершения действия бойца. */
    private static final float ACTION_GAP = 0.5F;
    /**
     * Lower bound for each hit-point chunk and each counter phase, so a zero or tiny fraction
     * still moves the clock forward by 0.1 s.
     */
    private static final float MIN_SPAN = 0.1F;
    /**
     * Lower bound on the tail after the last hit, so a strike ends at least 0.01 s after its final
     * hit step even when the hit fractions sum past 1.
     */
    private static final float MIN_TAIL = 0.01F;
    /**
     * Share of the victim's hurt animation waited out after hits land, both in ordinary strikes
     * and for the attacker after a counter.
     */
    private static final float TAKEN_SHARE = 0.3F;
    /**
     * Share of the countering target's hurt animation spent in GUARD before its return blow.
     */
    private static final float GUARD_SHARE = 0.5F;
    /**
     * Delay added after a PET_SKILL step before the action's strikes begin.
     */
    private static final float PET_SKILL_SECONDS = 0.8F;
    /**
     * Event mode that marks a STATE step as switched off.
     */
    private static final int STATE_OFF = 1;
    /**
     * Hits per strike indexed by skill rank 0 to 5; hitsOf returns 1 for any other rank.
     */
    private static final int[] HITS_BY_RANK = {2, 2, 3, 3, 4, 5};

    /**
     * Source of every animation duration and hit fraction used in strike and counter.
     */
    private final Animations animations;
    private final Skills skills;

    public BattleTimeline(Animations animations, Skills skills) {
        this.animations = animations;
        this.skills = skills;
    }

    public List<BattleStep> build(BattleLog log) {
        List<BattleStep> steps = new ArrayList<>();
        float at = 0F;
        // sing returns the clock unchanged, so every opening SING step lands at time 0.
        for (BattleFighter f : log.attackers()) {
            at = sing(steps, 0, f, at);
        }
        for (BattleFighter d : log.defenders()) {
            at = sing(steps, 1, d, at);
        }
        // Round index counts from 0 and is matched against each charge's round.
        int round = 0;
        for (BattleRound r : log.rounds()) {
            // Round events never advance the clock, so they share the time at which the previous
            // round ended.
            at = events(steps, r.events(), at);
            // Charges with afterAction -1 are placed before the round's first action.
            carCharges(steps, log, round, -1, at);
            int index = 0;
            for (BattleAction action : r.actions()) {
                at = action(steps, log, action, at);
                // Index of the action just played, 0 for the first, matched against afterAction.
                int charged = index++;
                // at minus ACTION_GAP is the action's end before its pause; an action returning
                // 4.0 ended at 3.5, so its charges are stamped 3.5. The result is clamped so it
                // never goes below 0.
                carCharges(steps, log, round, charged, Math.max(0F, at - ACTION_GAP));
            }
            round++;
        }
        // FINISH is stamped at the final clock value, which includes the last action's gap.
        steps.add(step(at, BattleStep.Kind.FINISH, 0, 0, 0, 0, 0, 0, 0,
                false, false, false, 0, false));
        return steps;
    }

    /** Добавляет заряды авто, приходящиеся на этот раунд и место после действия. */
    private static void carCharges(List<BattleStep> steps, BattleLog log,
                                   int round, int afterAction, float at) {
        // Each round calls this once with -1 and once per action index, so a charge is emitted
        // once when its round and afterAction match a slot that was played.
        for (BattleCarCharge charge : log.carCharges()) {
            if (charge.round() == round && charge.afterAction() == afterAction) {
                // Charge steps use role 9999, the same role that a car action is rewritten to in
                // action.
                steps.add(new BattleStep(at, BattleStep.Kind.CAR_CHARGE,
                        charge.team(), 9999, charge.energy(), false));
            }
        }
    }

    /**
     * Maps event types 0, 2 and 3 to STATE, SING and HEALTH steps at the current time and ignores
     * other types; the clock is returned unchanged.
     */
    private float events(List<BattleStep> steps, List<BattleEvent> events, float at) {
        for (BattleEvent event : events) {
            switch (event.type()) {
                case 0:
                    // The off flag is true only when the event mode equals STATE_OFF.
                    steps.add(new BattleStep(at, BattleStep.Kind.STATE, event.teamId(),
                            event.roleId(), event.value(), event.mode() == STATE_OFF));
                    break;
                case 2:
                    steps.add(new BattleStep(at, BattleStep.Kind.SING, event.teamId(),
                            event.roleId(), event.value(), false));
                    break;
                case 3:
                    // A health event targets its own fighter with one hit and no skill.
                    steps.add(step(at, BattleStep.Kind.HEALTH, event.teamId(), event.roleId(),
                            event.teamId(), event.roleId(), event.hp(), 0, 1, false, false, false, 0, false));
                    break;
                default:
                    break;
            }
        }
        return at;
    }

    /**
     * Emits a SING step only for a living fighter whose sing value is positive.
     */
    private float sing(List<BattleStep> steps, int team, BattleFighter fighter, float at) {
        if (fighter.alive() && fighter.sing() > 0) {
            steps.add(new BattleStep(at, BattleStep.Kind.SING, team, fighter.roleId(), fighter.sing(), false));
        }
        return at;
    }

    private float action(List<BattleStep> steps, BattleLog log, BattleAction action, float at) {
        // Mode 1 marks a car action.
        if (action.mode() == 1) {
            if (log.carFighter(action.teamId()) == null) {
                // Без авто у команды действие пропускается без паузы.
                return at;
            }
            // Rebuilt with role 9999 while keeping the events and strikes, so every later step is
            // attributed to that role.
            action = new BattleAction(action.teamId(), 1,
                    9999, 0, -1, action.beforeEvents(), action.strikes(), action.afterEvents());
        }
        // Phases run in order (before-events, pet skill, strikes, after-events, then closing
        // steps), and each starts at the time the previous one returned.
        at = events(steps, action.beforeEvents(), at);
        at = petSkill(steps, log, action, at);
        boolean moving = false;
        int skillId = 0;
        boolean standIn = action.standIn();
        int spirit = -1;
        // spirit and skillId are overwritten on each strike, so RETURN, REST and SPIRIT_LEAVE use
        // the last strike's values, while RETURN fires if any strike moved.
        for (BattleStrike strike : action.strikes()) {
            // Дух выходит только при стиле удара 1 и не у подменного бойца.
            spirit = !standIn && strike.style() == 1
                    ? strike.starModelId() : -1;
            if (spirit != -1) {
                steps.add(step(at, BattleStep.Kind.SPIRIT_ENTER, action.teamId(), action.roleId(),
                        action.teamId(), action.roleId(), 0, 0, 0,
                        false, false, false, 0, false).forSpirit(spirit));
            }
            skillId = log.skillOf(action, strike);
            if (movesToTarget(strike, skillId)) {
                moving = true;
            }
            at = strike(steps, action, strike, skillId, spirit, standIn, at);
        }
        at = events(steps, action.afterEvents(), at);
        if (moving) {
            steps.add(step(at, BattleStep.Kind.RETURN, action.teamId(), action.roleId(),
                    action.teamId(), action.roleId(), 0, 0, 0, false, false, false, 0, false)
                    .forSpirit(spirit).forStandIn(standIn));
        }
        steps.add(step(at, BattleStep.Kind.REST, action.teamId(), action.roleId(),
                action.teamId(), action.roleId(), 0, skillId, 0, false, false, false, 0, false)
                .forSpirit(spirit).forStandIn(standIn));
        if (spirit != -1) {
            steps.add(step(at, BattleStep.Kind.SPIRIT_LEAVE, action.teamId(), action.roleId(),
                    action.teamId(), action.roleId(), 0, 0, 0, false, false, false, 0, false)
                    .forSpirit(spirit));
        }
        // The gap after REST separates this action from the next one.
        return at + ACTION_GAP;
    }

    private float petSkill(List<BattleStep> steps, BattleLog log, BattleAction action, float at) {
        // Skipped when petSkill is negative or the actor has no living fighter with a pet.
        if (action.petSkill() < 0 || !hasPet(log, action.teamId(), action.roleId())) {
            return at;
        }
        steps.add(step(at, BattleStep.Kind.PET_SKILL, action.teamId(), action.roleId(),
                action.teamId(), action.roleId(), 0, action.petSkill(), 0,
                false, false, false, 0, false));
        return at + PET_SKILL_SECONDS;
    }

    private static boolean hasPet(BattleLog log, int team, int roleId) {
        // Team 0 searches attackers and any other team searches defenders; the first fighter with
        // a matching role decides the result.
        List<BattleFighter> side = team == 0 ? log.attackers() : log.defenders();
        for (BattleFighter fighter : side) {
            if (fighter.roleId() == roleId) {
                return fighter.alive() && fighter.petId() >= 0;
            }
        }
        return false;
    }

    private boolean movesToTarget(BattleStrike strike, int skillId) {
        // A strike with no targets never moves, whatever the skill says.
        return !strike.targets().isEmpty() && skills.movesToTarget(skillId);
    }

    private float strike(List<BattleStep> steps, BattleAction action, BattleStrike strike,
                         int skillId, int spirit, boolean standIn, float at) {
        int attackMode = bodyMode(action, skillId, spirit, standIn);
        int actor = action.teamId();
        int role = action.roleId();
        steps.add(step(at, BattleStep.Kind.ANNOUNCE, actor, role, actor, role,
                0, skillId, 0, false, false, false, attackMode, false).forSpirit(spirit).forStandIn(standIn));
        // A strike with no targets emits ANNOUNCE and SWING at the same instant and takes no time.
        if (strike.targets().isEmpty()) {
            steps.add(step(at, BattleStep.Kind.SWING, actor, role, actor, role,
                    0, skillId, 0, false, false, false, attackMode, false).forSpirit(spirit).forStandIn(standIn));
            return at;
        }
        float swing;
        if (standIn) {
            swing = animations.standInAttackSeconds(actor, attackMode);
        } else if (spirit == -1) {
            swing = animations.attackSeconds(actor, role, attackMode);
        } else {
            swing = animations.spiritAttackSeconds(actor, spirit, attackMode);
        }
        // A zero or negative animation length falls back to 0.2 s.
        if (swing <= 0F) {
            swing = FALLBACK_ATTACK;
        }
        float cast = at;
        BattleTarget first = strike.targets().get(0);
        // Moving shifts ATTACK later by MOVE_SECONDS; starting at 2.0 gives MOVE at 2.0 and ATTACK
        // at 2.3.
        if (movesToTarget(strike, skillId)) {
            steps.add(step(at, BattleStep.Kind.MOVE, actor, role, first.teamId(), first.roleId(),
                    0, skillId, 0, false, false, false, attackMode, false).forSpirit(spirit).forStandIn(standIn));
            cast += MOVE_SECONDS;
        }
        steps.add(step(cast, BattleStep.Kind.ATTACK, actor, role, first.teamId(), first.roleId(),
                0, skillId, 0, false, false, false, attackMode, false).forSpirit(spirit).forStandIn(standIn));
        // fallback is the moment hits start: the ATTACK time plus the skill's cast time.
        float fallback = cast + skills.castSeconds(skillId);
        // A counter applies only to the fighter's own non-car strike whose first target is flagged
        // counter, and it replaces the regular hit sequence.
        if (first.counter() && spirit == -1 && !standIn && action.mode() != 1) {
            return counter(steps, action, strike, first, fallback);
        }
        // Точки попаданий задаются долями длительности атаки.
        float[] hits;
        if (standIn) {
            hits = animations.standInHitPoints(actor, attackMode);
        } else if (spirit == -1) {
            hits = animations.hitPoints(actor, role, attackMode);
        } else {
            hits = animations.spiritHitPoints(actor, spirit, attackMode);
        }
        float remaining = 0F;
        float spent = 0F;
        int hitAmount = hitsOf(strike.skillRank());
        // With no hit points, all targets are hit once at fallback plus swing, and remaining stays
        // 0.
        if (hits.length == 0) {
            cast = fallback + swing;
            targets(steps, strike, skillId, action, spirit, standIn, cast, hitAmount, 1);
        } else {
            remaining = swing;
            // With swing 1.0, points {0.3, 0.5} and fallback 2.0, hits land at 2.3 and 2.8 and
            // remaining becomes 0.2; a point of 0.05 would still advance spent by 0.1.
            for (float point : hits) {
                float chunk = swing * point;
                remaining -= chunk;
                spent += Math.max(chunk, MIN_SPAN);
                cast = fallback + spent;
                targets(steps, strike, skillId, action, spirit, standIn, cast, hitAmount, hits.length);
            }
        }
        // The tail is the unused swing plus 30% of the first target's hurt time, at least
        // MIN_TAIL; with remaining 0.2 and hurt 1.0, the strike ends at 2.8 + 0.5 = 3.3.
        remaining += animations.hurtSeconds(first.teamId(), first.roleId()) * TAKEN_SHARE;
        return endOfStrike(steps, action, strike, spirit, standIn, cast + Math.max(remaining, MIN_TAIL));
    }

    /** Контратака цели: защита, ответный удар и урон атакующему. */
    private float counter(List<BattleStep> steps, BattleAction action, BattleStrike strike,
                          BattleTarget counter, float at) {
        int attacker = action.teamId();
        int attackerRole = action.roleId();
        steps.add(step(at, BattleStep.Kind.GUARD, counter.teamId(), counter.roleId(),
                attacker, attackerRole, 0, 0, 0, false, false, false, 0, false));
        // Each counter phase lasts at least MIN_SPAN through span.
        at += span(animations.hurtSeconds(counter.teamId(), counter.roleId()) * GUARD_SHARE);
        steps.add(step(at, BattleStep.Kind.COUNTER, counter.teamId(), counter.roleId(),
                attacker, attackerRole, counter.hp(), 0, 1, false, false, false, 0, false));
        // The attacker's SING step takes the counter target's sing value.
        steps.add(new BattleStep(at, BattleStep.Kind.SING, attacker, attackerRole,
                counter.sing(), false));
        // The return blow lasts as long as the countering fighter's mode-0 attack animation.
        at += span(animations.attackSeconds(counter.teamId(), counter.roleId(), 0));
        steps.add(step(at, BattleStep.Kind.COUNTER_TAKEN, attacker, attackerRole,
                attacker, attackerRole, counter.counterHp(), 0, 1, false, false, false, 0, false));
        at += span(animations.hurtSeconds(attacker, attackerRole) * TAKEN_SHARE);
        return endOfStrike(steps, action, strike, -1, false, at);
    }

    private float endOfStrike(List<BattleStep> steps, BattleAction action, BattleStrike strike,
                              int spirit, boolean standIn, float at) {
        // Every target gets a SETTLE step with its final hp and a SING step, both at the same
        // time.
        for (BattleTarget target : strike.targets()) {
            steps.add(step(at, BattleStep.Kind.SETTLE, target.teamId(), target.roleId(),
                    target.teamId(), target.roleId(), target.hp(), 0, 0, false, false, false, 0, false));
            steps.add(new BattleStep(at, BattleStep.Kind.SING, target.teamId(), target.roleId(),
                    target.sing(), false));
        }
        if (spirit != -1) {
            return at;
        }
        if (standIn) {
            return at;
        }
        if (action.mode() == 1) {
            return at;
        }
        // targets is non-empty here, because strike returns early for empty lists and counter is
        // reached through the first target.
        steps.add(step(at, BattleStep.Kind.HEALTH, action.teamId(), action.roleId(),
                action.teamId(), action.roleId(), strike.targets().get(0).counterHp(), 0, 1,
                false, false, false, 0, false));
        return at;
    }

    private static float span(float value) {
        return Math.max(value, MIN_SPAN);
    }

    private void targets(List<BattleStep> steps, BattleStrike strike, int skillId,
                         BattleAction action, int spirit, boolean standIn, float at,
                         int hitAmount, int fractionCount) {
        // Queried once per hit point and shared by all targets.
        boolean standsStill = skills.targetStandsStill(skillId);
        for (BattleTarget target : strike.targets()) {
            // This constructor takes no kind; all targets of one hit point share the time, the
            // rank-based hit count and the number of hit points.
            steps.add(new BattleStep(at, action.teamId(), action.roleId(),
                    target.teamId(), target.roleId(), target.hp(), skillId, hitAmount,
                    fractionCount, target.crit(), target.evade(), target.block(),
                    bodyMode(action, skillId, spirit, standIn), standsStill).forSpirit(spirit).forStandIn(standIn));
        }
    }

    /** Режим по позиции бойца берётся только для его собственного удара. */
    private int bodyMode(BattleAction action, int skillId, int spirit, boolean standIn) {
        if (standIn || spirit != -1 || action.mode() == 1) {
            return skills.attackMode(skillId);
        }
        return skills.attackMode(action.teamId(), action.roleId(), skillId);
    }

    /** Число ударов по рангу навыка; вне таблицы — один. */
    private static int hitsOf(int rank) {
        // Rank 2 gives 3 hits, while rank 6 or -1 gives 1.
        return rank >= 0 && rank < HITS_BY_RANK.length ? HITS_BY_RANK[rank] : 1;
    }

    private static BattleStep step(float at, BattleStep.Kind kind, int actorTeam, int actorRole,
                                   int targetTeam, int targetRole, long hp, int skillId,
                                   int hits, boolean critical, boolean dodge, boolean block,
                                   int attackMode, boolean standsStill) {
        // Callers pass zeros and false for the fields a given kind does not use.
        return new BattleStep(at, kind, actorTeam, actorRole, targetTeam, targetRole, hp,
                skillId, hits, critical, dodge, block, attackMode, standsStill);
    }

    /**
     * Durations are in seconds, and hit-point arrays hold fractions of the attack length; an empty
     * array means a single hit after the full swing.
     */
    public interface Animations {
        float attackSeconds(int team, int role, int mode);

        float[] hitPoints(int team, int role, int mode);

        float hurtSeconds(int team, int role);

        float standInAttackSeconds(int teamId, int attackMode);

        float[] standInHitPoints(int teamId, int attackMode);

        float spiritAttackSeconds(int teamId, int spiritId, int attackMode);

        float[] spiritHitPoints(int teamId, int spiritId, int attackMode);
    }

    /**
     * castSeconds delays the first hit after ATTACK, movesToTarget adds MOVE and RETURN steps, and
     * targetStandsStill is copied onto each hit step.
     */
    public interface Skills {
        int attackMode(int skillId);

        /** Режим атаки с учётом бойца; по умолчанию — по навыку. */
        default int attackMode(int team, int role, int skillId) {
            return attackMode(skillId);
        }

        float castSeconds(int skillId);

        boolean targetStandsStill(int skillId);

        boolean movesToTarget(int skillId);
    }
}
