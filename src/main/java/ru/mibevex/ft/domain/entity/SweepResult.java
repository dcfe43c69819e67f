/*
 * Immutable result of a sweep: a response code, the instance, an evaluation, gold, silver, energy
 * and fame amounts, and the reward and drop lists. refused(code) builds a result with every amount
 * 0 and empty lists. ok() is true only when code equals OK.
 */
package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.List;

/** Итог зачистки: код ответа и полученные награды. */
public final class SweepResult {

    /**
     * Codes for code; only OK makes ok() return true.
     */
    public static final int OK = 0;

    public static final int NO_VIT = 1;

    public static final int BAG_FULL = 2;

    private final int code;
    private final int instanceId;
    private final int evaluation;
    private final int gold;
    private final int silver;
    private final int energy;
    private final int fame;
    private final List<BattleReward> rewards;
    private final List<BattleDrop> drops;

    public SweepResult(int code, int instanceId, int evaluation, int gold, int silver,
                       int energy, int fame, List<BattleReward> rewards, List<BattleDrop> drops) {
        this.code = code;
        this.instanceId = instanceId;
        this.evaluation = evaluation;
        this.gold = gold;
        this.silver = silver;
        this.energy = energy;
        this.fame = fame;
        // Null lists become empty lists. Non-null lists are stored as given, not copied, so the
        // caller's later changes show through.
        this.rewards = rewards == null ? Collections.emptyList() : rewards;
        this.drops = drops == null ? Collections.emptyList() : drops;
    }

    /** Отказ с кодом {@code code}, без наград. */
    public static SweepResult refused(int code) {
        // Example: refused(BAG_FULL) gives code 2, ok() false, zero amounts and empty rewards and
        // drops.
        return new SweepResult(code, 0, 0, 0, 0, 0, 0, null, null);
    }

    public int code() {
        return code;
    }

    /** Зачистка прошла успешно. */
    public boolean ok() {
        return code == OK;
    }

    public int instanceId() {
        return instanceId;
    }

    public int evaluation() {
        return evaluation;
    }

    public int gold() {
        return gold;
    }

    public int silver() {
        return silver;
    }

    public int energy() {
        return energy;
    }

    public int fame() {
        return fame;
    }

    public List<BattleReward> rewards() {
        return rewards;
    }

    public List<BattleDrop> drops() {
        return drops;
    }
}
