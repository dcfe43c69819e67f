/*
 * Turns each decoded Gmg message into its domain object and passes it to the use case held in the
 * one field. Each handler copies list elements in wire order, builds nested lists where a bean
 * holds one, and changes integer wire flags into booleans. The handler keeps no state between
 * calls, so messages can arrive in any order. Only handleInfo reads the clock, through deadline(),
 * to turn server "milliseconds until" values into absolute timestamps. Opponent team stats for
 * both sides go through the shared stats() helper.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GmgChestLineBean;
import ru.mibevex.ft.adapters.net.codec.GmgInfoMessage;
import ru.mibevex.ft.adapters.net.codec.GmgMatchResultMessage;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentMemberBean;
import ru.mibevex.ft.adapters.net.codec.GmgOpponentMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRankPageMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRankRowBean;
import ru.mibevex.ft.adapters.net.codec.GmgRewardOfferMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRewardRowBean;
import ru.mibevex.ft.adapters.net.codec.GmgRewardTableMessage;
import ru.mibevex.ft.adapters.net.codec.GmgRivalBean;
import ru.mibevex.ft.adapters.net.codec.GmgShopItemBean;
import ru.mibevex.ft.adapters.net.codec.GmgShopListMessage;
import ru.mibevex.ft.adapters.net.codec.GmgSlotOutcomeBean;
import ru.mibevex.ft.adapters.net.codec.GmgTeamBean;
import ru.mibevex.ft.adapters.net.codec.GmgTeamMemberBean;
import ru.mibevex.ft.adapters.net.codec.GmgTeamStatBean;
import ru.mibevex.ft.adapters.net.codec.GmgTeamsMessage;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.domain.entity.GmgChestLine;
import ru.mibevex.ft.domain.entity.GmgMatchResult;
import ru.mibevex.ft.domain.entity.GmgOpponent;
import ru.mibevex.ft.domain.entity.GmgOpponentMember;
import ru.mibevex.ft.domain.entity.GmgRankPage;
import ru.mibevex.ft.domain.entity.GmgRankRow;
import ru.mibevex.ft.domain.entity.GmgRewardOffer;
import ru.mibevex.ft.domain.entity.GmgRewardRow;
import ru.mibevex.ft.domain.entity.GmgRewardTable;
import ru.mibevex.ft.domain.entity.GmgRival;
import ru.mibevex.ft.domain.entity.GmgShopOffer;
import ru.mibevex.ft.domain.entity.GmgShopPage;
import ru.mibevex.ft.domain.entity.GmgSlotOutcome;
import ru.mibevex.ft.domain.entity.GmgState;
import ru.mibevex.ft.domain.entity.GmgTeamMember;
import ru.mibevex.ft.domain.entity.GmgTeamSlot;
import ru.mibevex.ft.domain.entity.GmgTeamStat;
import ru.mibevex.ft.domain.entity.GmgTeams;

/**
 * Диспетчер Gmg: бины кодека распаковываются в доменные объекты и передаются в {@link GmgUseCase}.
 * {@code System.currentTimeMillis} нужен только чтобы перевести серверные «мс до …» в абсолютные
 * дедлайны.
 */
public final class GmgHandlers {

    /**
     * Receiver for every mapped object; each handle method ends with exactly one call on it.
     */
    private final GmgUseCase gmg;

    public GmgHandlers(GmgUseCase gmg) {
        this.gmg = gmg;
    }

    /**
     * Maps the rival beans first, then builds one GmgState from scalar fields plus that list, so
     * the state arrives with its rivals already attached.
     */
    public void handleInfo(GmgInfoMessage m) {
        List<GmgRival> rivals = new ArrayList<GmgRival>();
        for (int i = 0; i < m.rivals.size(); i++) {
            GmgRivalBean r = m.rivals.get(i);
            // enable and below become true only when the wire value is exactly 1; 0, 2 or any
            // other value gives false.
            rivals.add(new GmgRival(r.index, r.actorId, r.name, r.serverName, r.guildName,
                    r.mageId, r.level, r.value, r.enable == 1, r.below == 1));
        }
        // The clock is read once, so both deadlines share one base: with now = 10000, cooldownMs =
        // 3000 and prizeMs = 0, the state gets 13000 and 0.
        long now = System.currentTimeMillis();
        gmg.onState(new GmgState(m.open == 1, m.season, m.position, m.credits,
                m.times, m.maxTimes, m.purchases, m.maxPurchases, m.nextBuyCost,
                m.totalWins, m.totalTimes,
                m.rankReward == 1, deadline(m.cooldownMs, now), m.clearCost,
                deadline(m.prizeMs, now), m.serverName, rivals));
    }

    /**
     * Builds two levels: one GmgTeamSlot per team bean, each holding its own freshly built member
     * list in wire order.
     */
    public void handleTeams(GmgTeamsMessage m) {
        List<GmgTeamSlot> teams = new ArrayList<GmgTeamSlot>();
        for (int i = 0; i < m.teams.size(); i++) {
            GmgTeamBean t = m.teams.get(i);
            List<GmgTeamMember> members = new ArrayList<GmgTeamMember>();
            for (int j = 0; j < t.members.size(); j++) {
                GmgTeamMemberBean x = t.members.get(j);
                // isMain is true only for the wire value 1.
                members.add(new GmgTeamMember(x.roleId, x.position, x.isMain == 1));
            }
            teams.add(new GmgTeamSlot(t.slot, t.value, t.atk, t.def, t.hp, t.speed, t.hit, members));
        }
        // totalValue is passed as sent and is not recomputed from the slot values.
        gmg.onTeams(new GmgTeams(m.totalValue, teams));
    }

    /**
     * Opponent members form one flat list, and each member keeps its own slot number so it can be
     * matched to the slot stats.
     */
    public void handleOpponent(GmgOpponentMessage m) {
        List<GmgOpponentMember> members = new ArrayList<GmgOpponentMember>();
        for (int i = 0; i < m.enemyMembers.size(); i++) {
            GmgOpponentMemberBean e = m.enemyMembers.get(i);
            members.add(new GmgOpponentMember(e.slot, e.position, e.mageId, e.name, e.level, e.value));
        }
        // m.teams and m.myTeams go through the same stats() mapping and are passed in that order,
        // so they must match the positions GmgOpponent expects.
        gmg.onOpponent(new GmgOpponent(m.actorId, m.name, m.serverName, m.level, m.value,
                stats(m.teams), stats(m.myTeams), members));
    }

    /**
     * Copies rank rows in wire order; page, maxPage and myRank are passed unchecked.
     */
    public void handleRankPage(GmgRankPageMessage m) {
        List<GmgRankRow> rows = new ArrayList<GmgRankRow>();
        for (int i = 0; i < m.rows.size(); i++) {
            GmgRankRowBean r = m.rows.get(i);
            rows.add(new GmgRankRow(r.ranking, r.actorId, r.name, r.serverName, r.guildName,
                    r.level, r.value, r.totalWins, r.totalTimes));
        }
        gmg.onRankPage(new GmgRankPage(m.page, m.maxPage, m.myRank, rows));
    }

    public void handleShopPage(GmgShopListMessage m) {
        List<GmgShopOffer> offers = new ArrayList<GmgShopOffer>();
        for (int i = 0; i < m.items.size(); i++) {
            GmgShopItemBean o = m.items.get(i);
            // The enable flag is true only at 1; the day limit and bought count are copied
            // unchanged, with no range check.
            offers.add(new GmgShopOffer(o.shopItemId, o.itemId, o.num, o.price,
                    o.dayLimit, o.dayBought, o.enable == 1));
        }
        gmg.onShopPage(new GmgShopPage(m.page, m.maxPage, m.credits, offers));
    }

    /**
     * Each reward row carries its own chest list, built before the row so that the row gets it
     * complete.
     */
    public void handleRewardTable(GmgRewardTableMessage m) {
        List<GmgRewardRow> rows = new ArrayList<GmgRewardRow>();
        for (int i = 0; i < m.rows.size(); i++) {
            GmgRewardRowBean r = m.rows.get(i);
            List<GmgChestLine> chest = new ArrayList<GmgChestLine>();
            for (int j = 0; j < r.chest.size(); j++) {
                GmgChestLineBean line = r.chest.get(j);
                chest.add(new GmgChestLine(line.itemId, line.count, line.quality));
            }
            rows.add(new GmgRewardRow(r.rowId, r.start, r.end, r.silver, r.fame, r.energy,
                    r.credit, r.itemId, chest));
        }
        gmg.onRewardTable(new GmgRewardTable(rows));
    }

    /**
     * A flat copy with no lists or flags; state stays a raw number.
     */
    public void handleRewardOffer(GmgRewardOfferMessage m) {
        gmg.onRewardOffer(new GmgRewardOffer(m.state, m.day, m.rank, m.silver, m.fame,
                m.energy, m.credit, m.itemId));
    }

    public void handleMatchResult(GmgMatchResultMessage m) {
        List<GmgSlotOutcome> slots = new ArrayList<GmgSlotOutcome>();
        for (int i = 0; i < m.slots.size(); i++) {
            GmgSlotOutcomeBean s = m.slots.get(i);
            // hasLog is true only when the wire value is 1, and isWin below follows the same rule.
            slots.add(new GmgSlotOutcome(s.slot, s.winner, s.hasLog == 1));
        }
        gmg.onMatchResult(new GmgMatchResult(m.challengeId, m.date, m.atkName, m.atkServer,
                m.defName, m.defServer, slots, m.winsAtk, m.winsDef, m.isWin == 1,
                m.oldPosition, m.newPosition, m.credits, m.silver, m.fame));
    }

    /**
     * Shared by both stat lists of handleOpponent; it keeps input order, and an empty input gives
     * an empty list.
     */
    private static List<GmgTeamStat> stats(List<GmgTeamStatBean> in) {
        List<GmgTeamStat> out = new ArrayList<GmgTeamStat>();
        for (int i = 0; i < in.size(); i++) {
            GmgTeamStatBean s = in.get(i);
            out.add(new GmgTeamStat(s.slot, s.roleCount, s.value, s.atk, s.def, s.hp,
                    s.mnd, s.dex, s.intellect, s.speed, s.hit));
        }
        return out;
    }

    // ≤ 0 → 0; иначе now + мс
    private static long deadline(long ms, long now) {
        // Zero and negative counts both give 0, and positive ones give an absolute time: ms =
        // 2500, now = 10000 → 12500; ms = -1 → 0.
        return ms > 0 ? now + ms : 0;
    }
}
