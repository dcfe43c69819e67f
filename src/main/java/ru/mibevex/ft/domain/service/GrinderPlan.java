package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.GrinderCosts;
import ru.mibevex.ft.domain.entity.GrinderRankStep;

/**
 * Правила Мясорубки.
 */
public final class GrinderPlan {

    /** Арена. */
    public static final int MAP_ARENA = 50_000;
    /** Первая карта сбора. */
    public static final int MAP_MEET_FIRST = 50_001;
    /** Вторая карта сбора. */
    public static final int MAP_MEET_SECOND = 50_002;

    /** Дальность атаки по движущейся цели. */
    private static final float MOVING_ATTACK_REACH = 100F;

    private GrinderPlan() {
    }

    /** Одна из карт Мясорубки. */
    public static boolean grinderMap(int mapId) {
        return mapId == MAP_ARENA || mapId == MAP_MEET_FIRST || mapId == MAP_MEET_SECOND;
    }

    public static BuyStep inspire(GrinderCosts costs, boolean ten, long gold) {
        // Only gold is checked, and gold equal to the price is enough.
        if (gold < costs.inspirePrice(ten)) return BuyStep.NO_GOLD;
        return BuyStep.ASK;
    }

    public static BuyStep heal(GrinderCosts costs, long hp, long maxHp, boolean fighting, long gold) {
        // Full health wins over being in a fight. A non-positive maxHp skips this check, whereas
        // autoHeal does nothing in that case.
        if (maxHp > 0 && hp >= maxHp) return BuyStep.FULL_HP;
        if (fighting) return BuyStep.IN_FIGHT;
        if (gold < costs.healGold()) return BuyStep.NO_GOLD;
        return BuyStep.ASK;
    }

    /**
     * Решение одного кадра автоисцеления.
     *
     * @param awaiting  предыдущее лечение ещё не подтверждено
     */
    public static AutoHealStep autoHeal(GrinderCosts costs, long hp, long maxHp,
                                        boolean fighting, long gold, boolean awaiting) {
        // Unknown max health, full health or being in a fight mean no action.
        if (maxHp <= 0 || hp >= maxHp || fighting) return AutoHealStep.NONE;
        // While an earlier heal is unconfirmed, no new one is sent, even without checking gold.
        if (awaiting) return AutoHealStep.WAIT;
        return gold < costs.healGold() ? AutoHealStep.NO_GOLD : AutoHealStep.SEND;
    }

    /**
     * Наибольший ранг, достигнутый по числу убийств.
     *
     * @return ранг, либо 0, если не достигнут ни один
     */
    public static int rank(List<GrinderRankStep> steps, int killing) {
        int rank = 0;
        for (GrinderRankStep step : steps) {
            // Steps need not be sorted, and the highest qualifying rank wins. An empty list gives
            // 0.
            if (killing >= step.killing() && step.rank() > rank) rank = step.rank();
        }
        return rank;
    }

    /** Себя атаковать нельзя; во время движения — только в пределах дальности. */
    public static boolean canAttack(String self, String target, boolean moving, float horizontalSq) {
        // Targets are matched by exact string equality.
        if (self == null || target == null || target.isEmpty() || self.equals(target)) return false;
        // Squared distances avoid a square root, so a reach of 100 compares against 10_000. A
        // stationary attacker ignores distance.
        return !moving || horizontalSq <= MOVING_ATTACK_REACH * MOVING_ATTACK_REACH;
    }

    public enum BuyStep {
        FULL_HP, IN_FIGHT, NO_GOLD, ASK
    }

    public enum AutoHealStep {
        NONE, WAIT, NO_GOLD, SEND
    }
}
