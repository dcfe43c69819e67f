/*
 * Stateless checks for the guild event screens: where a role may be dropped in a team, whether a
 * challenge or shop purchase may go ahead, whether extra attempts may be bought or the cooldown
 * cleared, plus countdown formatting. Refusal methods test in a fixed order and return the first
 * reason that applies, with NONE meaning the action is allowed.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgShopOffer;
import ru.mibevex.ft.domain.entity.GmgState;
import ru.mibevex.ft.domain.entity.GmgTeamMember;
import ru.mibevex.ft.domain.entity.GmgTeamSlot;
import ru.mibevex.ft.domain.entity.GmgTeams;

/**
 * Правила расстановки, вызова и покупок Гильдейского майкрафта.
 */
public final class GmgPlan {

    /** Позиция скамьи. */
    public static final int BENCH = 0;

    /** Допустимые позиции в строю. */
    public static final int[] POSITIONS = {1, 3, 5, 6, 8};

    /** Позиции противника. */
    public static final int[] ENEMY_POSITIONS = {1, 8, 5, 3, 6};

    /** Роли питомцев начинаются с этого id. */
    public static final int PET_ROLE_BASE = 200;

    private GmgPlan() {
    }

    /**
     * Accepts the bench (0) or one of the five line positions; 2, 4, 7 and any other value are
     * rejected.
     */
    public static boolean placeable(int position) {
        if (position == BENCH) return true;
        for (int index = 0; index < POSITIONS.length; index++) {
            if (POSITIONS[index] == position) return true;
        }
        return false;
    }

    public static boolean pet(int roleId) {
        return roleId >= PET_ROLE_BASE;
    }

    /**
     * @param mainRole роль своего героя: её нельзя убрать на скамью и ставить вне первой команды
     */
    public static DropRefusal dropRefusal(GmgTeams teams, int slot, int roleId, int position, int mainRole) {
        // Checks run as position validity, then main-hero limits, then the occupant of the target
        // spot, then membership in another team; with teams null only the first two groups can
        // refuse.
        if (!placeable(position)) return DropRefusal.BAD_POSITION;
        if (roleId == mainRole) {
            if (position == BENCH) return DropRefusal.MAIN_LOCKED;
            if (slot != 0) return DropRefusal.MAIN_FIRST_TEAM_ONLY;
        }
        GmgTeamSlot target = teams == null ? null : teams.slot(slot);
        if (target != null && position != BENCH) {
            GmgTeamMember standing = target.at(position);
            // A main hero on the spot blocks other roles, but dropping the main onto its own spot
            // falls through to SAME_PLACE.
            if (standing != null && standing.main() && standing.roleId() != roleId) {
                return DropRefusal.OCCUPIED_BY_MAIN;
            }
            if (standing != null && standing.roleId() == roleId) return DropRefusal.SAME_PLACE;
        }
        int placed = teams == null ? -1 : teams.slotOf(roleId);
        // A non-negative slotOf means the role already stands somewhere; a role in a different
        // team is refused, even when dropped onto the bench.
        if (placed >= 0 && placed != slot) return DropRefusal.ALREADY_IN_TEAM;
        return DropRefusal.NONE;
    }

    public static ChallengeRefusal challengeRefusal(GmgRival target, GmgTeams teams) {
        if (target == null) return ChallengeRefusal.NO_TARGET;
        // A null teams object counts as empty and yields EMPTY_TEAMS.
        if (teams != null && !emptyTeams(teams)) return ChallengeRefusal.NONE;
        return ChallengeRefusal.EMPTY_TEAMS;
    }

    public static boolean emptyTeams(GmgTeams teams) {
        if (teams == null || teams.teams().isEmpty()) return true;
        for (int index = 0; index < teams.teams().size(); index++) {
            if (!teams.teams().get(index).members().isEmpty()) return false;
        }
        return true;
    }

    public static BuyRefusal buyRefusal(GmgShopOffer offer, long credits) {
        if (offer == null) return BuyRefusal.NO_OFFER;
        if (!offer.enabled()) return BuyRefusal.DISABLED;
        // Only limited offers check leftToday; credits equal to the price are enough.
        if (offer.limited() && offer.leftToday() <= 0) return BuyRefusal.DAY_LIMIT;
        if (credits < offer.price()) return BuyRefusal.NO_CREDITS;
        return BuyRefusal.NONE;
    }

    public static boolean canBuyTimes(GmgState state) {
        return state != null && state.open() && state.purchases() < state.maxPurchases();
    }

    public static boolean canClearCooldown(GmgState state, long now) {
        // Strict comparison: a cooldown ending exactly at now cannot be cleared.
        return state != null && state.open() && state.cooldownUntil() > now;
    }

    /** Остаток как HH:mm:ss; отрицательный считается нулём. */
    public static String timer(long ms) {
        // Example: 3_725_999 ms truncates to 3725 s, giving 01:02:05; hours do not wrap, so
        // 360_000_000 ms gives 100:00:00.
        long seconds = (ms < 0 ? 0 : ms) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long reset = seconds % 60;
        return two(hours) + ":" + two(minutes) + ":" + two(reset);
    }

    private static String two(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public enum DropRefusal {
        NONE, ALREADY_IN_TEAM, MAIN_LOCKED, MAIN_FIRST_TEAM_ONLY, OCCUPIED_BY_MAIN, BAD_POSITION, SAME_PLACE
    }

    public enum ChallengeRefusal {
        NONE, NO_TARGET, EMPTY_TEAMS
    }

    public enum BuyRefusal {
        NONE, NO_OFFER, DISABLED, DAY_LIMIT, NO_CREDITS
    }
}
