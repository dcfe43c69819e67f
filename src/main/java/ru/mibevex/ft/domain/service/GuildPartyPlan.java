/*
 * Static, stateless helpers for the guild banquet menu. They give stage names by type, build the
 * confirmation text with an optional price and duration, and decide whether the trade NPC shows
 * the entry.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildParty;
import ru.mibevex.ft.domain.entity.GuildPartyState;
import ru.mibevex.ft.domain.entity.GuildPartyTier;

/** Названия, тексты подтверждения и условия меню гильдейских банкетов. */
public final class GuildPartyPlan {

    static final int START_DELAY_SECONDS = 10;
    public static final int TRADE_NPC_ID = 5;
    /**
     * Index 0 is empty so that stage types index the names directly.
     */
    private static final String[] NAMES = {"", "Застолье", "Вечеринка", "Гулянье", "Карнавал"};

    private GuildPartyPlan() {
    }

    public static String name(int type) {
        return GuildPartyState.isStage(type) ? NAMES[type] : "";
    }

    /** Без открытого тарифа текст выводится без цены. */
    public static String confirmText(GuildParty party, int type) {
        if (!GuildPartyState.isStage(type)) {
            return null;
        }
        StringBuilder text = new StringBuilder("Устроить банкет «")
                .append(name(type)).append('»');
        // With no tier the price is empty and the " за " clause is left out.
        GuildPartyTier tier = party.tier(type);
        String price = tier == null ? "" : price(tier);
        if (!price.isEmpty()) {
            text.append(" за ").append(price);
        }
        text.append("?\nНачало через ").append(START_DELAY_SECONDS)
                .append(" секунд, затем ");
        // A duration of zero or less drops the seconds clause, so the sentence runs straight on to
        // the experience part.
        if (party.duration() > 0) {
            text.append(party.duration()).append(" секунд ");
        }
        text.append("участники в холле гильдии получают опыт. ");
        // Types 1 and 2 are described as the officer banquet, and higher types as the master
        // banquet.
        text.append(type <= 2
                ? "Один офицерский банкет в сутки."
                : "Один банкет мастера в сутки.");
        return text.toString();
    }

    /** Пункт меню есть только у торговца и только при должности в гильдии не выше 1. */
    public static boolean offersMenuEntry(int npcId, GuildInfo guild) {
        // Lower job values pass, so jobs 0 and 1 qualify and 2 does not.
        return npcId == TRADE_NPC_ID
                && guild != null
                && guild.job() <= 1;
    }

    private static String price(GuildPartyTier tier) {
        // Contribute 50 and gold 0 give "50 очков вклада", two positive amounts are joined with "
        // и ", and two zeros give an empty string.
        String contribute = tier.contribute() > 0
                ? tier.contribute() + " очков вклада" : "";
        String gold = tier.gold() > 0 ? tier.gold() + " золота" : "";
        if (!contribute.isEmpty() && !gold.isEmpty()) {
            return contribute + " и " + gold;
        }
        return contribute + gold;
    }
}
