/*
 * Holds one static predicate per top-row icon, each deciding from already loaded state whether its
 * red ! should show. All of them return false when the state they need is null. The time-dependent
 * ones take the current time as an argument rather than reading a clock. tree and dragon defer to
 * TreePlan and DragonPlan, so the ! shows when those plans report no refusal for the action.
 */
package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.Act1State;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.ArenaState;
import ru.mibevex.ft.domain.entity.DailyLimits;
import ru.mibevex.ft.domain.entity.DailySignState;
import ru.mibevex.ft.domain.entity.DragonState;
import ru.mibevex.ft.domain.entity.FarmLand;
import ru.mibevex.ft.domain.entity.FarmState;
import ru.mibevex.ft.domain.entity.GmgState;
import ru.mibevex.ft.domain.entity.GuideBookEntry;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.MissionRequirement;
import ru.mibevex.ft.domain.entity.OnlineGift;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.entity.TreeCosts;
import ru.mibevex.ft.domain.entity.TreeState;

/** Чистые условия красных ! у иконок верхнего ряда. */
public final class TopIconAlerts {

    public static final String TREE = "moneyTree";
    public static final String EDOLAS = "act1";
    public static final String SIGN = "sign";
    public static final String GUIDE_BOOK = "newBook";
    public static final String ONLINE_GIFT = "onlineGift";
    public static final String ARENA = "sports";
    public static final String ELITE = "elite";
    public static final String GMG = "worldSports";
    public static final String TEAM = "team";
    public static final String DRAGON = "dragon";
    public static final String FARM = "plant";
    public static final String MINE = "gem";

    /**
     * Mission subType value that elite looks for.
     */
    private static final int MISSION_KILL_IN_INSTANCE = 3;

    private TopIconAlerts() {
    }

    /** Только своё дерево: доступный полив или бесплатная тряска. */
    public static boolean tree(TreeState own, TreeCosts costs, PlayerStats stats, long now) {
        if (own == null || !own.own()) return false;
        // The cooldown is recomputed from now and passed to the three-argument waterRefusal,
        // instead of the stored cooldownMillis that the two-argument form would use.
        long cooldownLeft = own.cooldownLeft(now);
        if (TreePlan.waterRefusal(own, costs, cooldownLeft) == TreePlan.Refusal.NONE) return true;
        // Если полив недоступен, бесплатная тряска остаётся отдельной причиной показать !.
        return TreePlan.shakesLeft(own, costs, stats) > 0 && TreePlan.shakeCost(own.shakesDone(), costs) == 0;
    }

    /** Пока лимит неизвестен, красный знак не рисуем. */
    public static boolean mine(DailyLimits limits) {
        // remaining(0) must be above zero, so a known limit with nothing left shows no !.
        return limits != null && limits.known() && limits.remaining(0) > 0;
    }

    public static boolean edolas(Act1State state) {
        // True while the current step is below the last one; at or past it, the ! is hidden.
        return state != null && state.current() < state.last();
    }

    public static boolean arena(ArenaState state, long nowMs) {
        // Needs attempts left and no freeze at nowMs.
        return state != null && state.timesLeft() > 0 && !state.frozen(nowMs);
    }

    public static boolean gmg(GmgState state, long nowMs) {
        // The cooldown counts as over once cooldownUntil equals nowMs.
        return state != null && state.open() && state.timesLeft() > 0
                && state.cooldownUntil() <= nowMs;
    }

    /** Элита видна только для невыполненной миссии на убийство в инстансе класса 1. */
    public static boolean elite(List<ActorMission> journal, GameDataRepository gameData) {
        // Returns on the first matching requirement. Ready missions, missions unknown to gameData,
        // missions of other subtypes and requirements whose instance is unknown are all skipped.
        if (journal == null || gameData == null) return false;
        for (ActorMission m : journal) {
            if (m == null || m.ready()) continue;
            MissionInfo mission = gameData.mission(m.missionId());
            if (mission == null || mission.subType() != MISSION_KILL_IN_INSTANCE) continue;
            for (MissionRequirement req : mission.requirements()) {
                InstanceInfo instance = gameData.instance(req.instanceId());
                if (instance != null && instance.clazz() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean dragon(DragonState state, long remainingMillis, int maxRounds) {
        if (state == null || !state.known()) return false;
        // While the timer still runs no ! shows, even for a challenge waiting for an answer.
        if (remainingMillis > 0) return false;
        // Ожидающий ответа вызов тоже требует возврата игрока.
        return state.waitingForAnswer() || DragonPlan.startRefusal(state, maxRounds) == DragonPlan.Refusal.NONE;
    }

    public static boolean farm(FarmState farm, long now) {
        if (farm == null) return false;
        // One land in state 1 or 2, or grown by now, is enough; grownUp is asked only when the
        // state is neither.
        for (FarmLand land : farm.lands()) {
            if (land.state() == 2
                    || land.state() == 1
                    || land.grownUp(now)) {
                return true;
            }
        }
        return false;
    }

    /** Красное ! горит, пока награда за сегодня не получена. */
    public static boolean sign(DailySignState state) {
        return state != null && state.known() && !state.claimedToday();
    }

    /**
     * Null entries are skipped; one claimable entry is enough.
     */
    public static boolean guideBook(List<GuideBookEntry> entries) {
        if (entries == null) return false;
        for (GuideBookEntry entry : entries) {
            if (entry != null && entry.claimable()) return true;
        }
        return false;
    }

    public static boolean onlineGift(OnlineGift gift, long now) {
        // Claimability depends on now, so the ! can appear without any new data arriving.
        return gift != null && gift.claimable(now);
    }
}
