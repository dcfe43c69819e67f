/*
 * Declares the Grinder mode's operations. Commands join, leave, heal, inspire and attack. Plan
 * queries take the current gold and return GrinderPlan steps. Calls prefixed "on" take incoming
 * fighter, attack, score, top, crown, boost, outcome, waiting and rank data, and getters read that
 * data back. The daily-state members have bodies, so an implementation may skip them: it then
 * reports no daily state, never fresh, and join allowed with no refusal text.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.FigureMark;
import ru.mibevex.ft.domain.entity.GrinderBoard;
import ru.mibevex.ft.domain.entity.GrinderCosts;
import ru.mibevex.ft.domain.entity.GrinderCrown;
import ru.mibevex.ft.domain.entity.GrinderCrowns;
import ru.mibevex.ft.domain.entity.GrinderDailyState;
import ru.mibevex.ft.domain.entity.GrinderFighter;
import ru.mibevex.ft.domain.entity.GrinderOutcome;
import ru.mibevex.ft.domain.entity.GrinderTops;
import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.service.GrinderPlan;

public interface GrinderUseCase {
    void join();

    void leave();

    void deathSeen();

    void strikeShown(String playerId);

    void viewFight(long fightId);

    void inspire(boolean ten);

    void heal();

    /**
     * Unlike the other commands, attack returns a boolean.
     */
    boolean attack(MapActor target);

    /**
     * The caller supplies both gold and the current time in milliseconds, so the returned step is
     * decided from those arguments rather than a clock read inside.
     */
    GrinderPlan.AutoHealStep autoHeal(long gold, long nowMs);

    GrinderPlan.BuyStep checkInspire(boolean ten, long gold);

    GrinderPlan.BuyStep checkHeal(long gold);

    void onFighters(List<GrinderFighter> fighters);

    void onAttack(String attacker, String target, long attackerDamage, long defenderDamage);

    void onAttackResult(String attacker, String target, boolean attackerDead, boolean defenderDead);

    void onScore(GrinderBoard board);

    void onTops(GrinderTops tops);

    void onCrowns(GrinderCrowns crowns);

    void onBoost(int inspire, int recover);

    void onOutcome(GrinderOutcome outcome);

    void onWaiting(int person);

    void onRank(int rank);

    GrinderBoard board();

    GrinderCrowns crowns();

    GrinderTops tops();

    GrinderFighter self();

    GrinderFighter fighter(String playerId);

    GrinderCrown carrierFor(String playerId);

    boolean fighting();

    boolean onGrinderMap();

    boolean onArena();

    int rank();

    /**
     * Takes a killing count and returns an int rank, separate from rank(), which takes no
     * argument.
     */
    int rankOf(int killing);

    FigureMark figureMark(MapActor actor);

    int waiting();

    GrinderCosts costs();

    /**
     * With this default, callers must handle a null daily state.
     */
    default GrinderDailyState dailyState() {
        return null;
    }

    default boolean dailyStateFresh() {
        return false;
    }

    /**
     * This default pairs with dailyJoinRefusal's default, which returns no refusal text.
     */
    default boolean dailyJoinAllowed() {
        return true;
    }

    default String dailyJoinRefusal() {
        return "";
    }

    /**
     * Without an override, incoming daily state is dropped, so dailyState() keeps returning null.
     */
    default void onDailyState(GrinderDailyState state) {}

    default void refreshDailyState() {}

    default void tickDailyState() {}

    int recoverTimes();

    int inspireTimes();

    int protectionSeconds();
}
