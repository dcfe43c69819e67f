package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildWelfarePack;
import ru.mibevex.ft.domain.entity.GuildWelfareState;

/**
 * Гильдейские подарки: бесплатный и премиальный наборы.
 */
public final class GuildWelfarePlan {

    /** Наибольший уровень, для которого есть набор. */
    public static final int MAX_LEVEL = 20;

    private static final String NO_GOLD = "Недостаточно золота";

    private GuildWelfarePlan() {
    }

    /** Уровень набора: уровень гильдии в пределах от 1 до {@link #MAX_LEVEL}. */
    public static int packLevel(int guildLevel) {
        // Example: level 0 uses pack 1 and level 25 uses pack 20.
        if (guildLevel < 1) {
            return 1;
        }
        return Math.min(guildLevel, MAX_LEVEL);
    }

    public static GuildWelfarePack pack(GameDataRepository gameData, int guildLevel) {
        return gameData.guildWelfarePack(packLevel(guildLevel));
    }

    /** Уровень из состояния подарков, а пока оно неизвестно — уровень гильдии. */
    public static int level(GuildWelfareState state, GuildInfo guild) {
        // Once the server state is known its level wins. Before that the guild level is used, and
        // 0 without a guild.
        if (state.known()) {
            return state.level();
        }
        return guild == null ? 0 : guild.level();
    }

    public static boolean canClaimFree(GuildWelfareState state) {
        return state.known() && !state.freeGot();
    }

    public static boolean canClaimPremium(GuildWelfareState state) {
        return state.known() && state.premiumBought() && !state.premiumGot();
    }

    public static boolean showPremiumClaim(GuildWelfareState state) {
        return state.known() && state.premiumBought();
    }

    public static boolean showBuy(GuildWelfareState state) {
        // The buy button is shown while the state is still unknown, but canBuy keeps it disabled
        // until the state is known.
        return !state.known() || !state.premiumBought();
    }

    public static boolean canBuy(GuildWelfareState state) {
        return state.known() && !state.premiumBought();
    }

    /** Почему премиальный набор купить нельзя, либо {@code null}. */
    public static String buyRefusal(GuildWelfareState state, long gold) {
        // Only gold is checked here. Whether the pack was already bought is left to canBuy.
        if (gold < state.buyCost()) {
            return NO_GOLD + ": нужно " + state.buyCost() + ", у вас " + gold;
        }
        return null;
    }
}
