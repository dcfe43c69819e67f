/*
 * Maps each incoming guild message to the matching domain object or list and makes exactly one
 * call on the use case held in the one field. List messages are copied in wire order into presized
 * lists. Member lists and officer lists share the members() helper, so a change there affects
 * both. Flags differ by message: the welfare flags are true only at 1, while member online is true
 * for any non-zero value. Activity timestamps are cut from milliseconds to whole seconds.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.GuildCaptainMessage;
import ru.mibevex.ft.adapters.net.codec.GuildHallStateMessage;
import ru.mibevex.ft.adapters.net.codec.GuildInfoMessage;
import ru.mibevex.ft.adapters.net.codec.GuildLeftMessage;
import ru.mibevex.ft.adapters.net.codec.GuildListMessage;
import ru.mibevex.ft.adapters.net.codec.GuildLoginMessage;
import ru.mibevex.ft.adapters.net.codec.GuildMemberActivityMessage;
import ru.mibevex.ft.adapters.net.codec.GuildMemberMessage;
import ru.mibevex.ft.adapters.net.codec.GuildPosterMessage;
import ru.mibevex.ft.adapters.net.codec.GuildStrongMessage;
import ru.mibevex.ft.adapters.net.codec.GuildWelfareMessage;
import ru.mibevex.ft.adapters.net.codec.LabaResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.domain.entity.GuildApplication;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.entity.GuildMember;
import ru.mibevex.ft.domain.entity.GuildMemberActivity;
import ru.mibevex.ft.domain.entity.GuildStrongest;
import ru.mibevex.ft.domain.entity.GuildWelfareState;
import ru.mibevex.ft.domain.entity.LabaResult;
import ru.mibevex.ft.domain.entity.LabaRoll;
import ru.mibevex.ft.domain.entity.LabaTotal;

/**
 * Диспетчер guild-домена: маппит wire-бины → чистые POJO
 * ({@link GuildInfo}, {@link GuildListEntry}, {@link GuildApplication}, {@link GuildMember},
 * {@link GuildMemberActivity}, {@link GuildStrongest}, {@link LabaRoll}, {@link LabaTotal},
 * {@link GuildWelfareState}) и зовёт {@link GuildUseCase}.
 */
public final class GuildHandlers {

    /**
     * The sole field; the handler keeps no state of its own.
     */
    private final GuildUseCase guild;

    public GuildHandlers(GuildUseCase guild) {
        this.guild = guild;
    }

    /**
     * A flat copy of sixteen fields; the argument order must follow the GuildInfo constructor.
     */
    public void handleInfo(GuildInfoMessage m) {
        guild.onGuildInfo(new GuildInfo(m.name, m.level, m.rank, m.master, m.masterLevel,
                m.totalContribute, m.icon, m.exp, m.memberNum, m.announcement, m.job,
                m.mageId, m.gold, m.myContribute, m.myTotalContribute, m.mate));
    }

    /**
     * The page and totalPage values are passed beside the list, not stored in the entries.
     */
    public void handleList(GuildListMessage m) {
        List<GuildListEntry> entries = new ArrayList<GuildListEntry>(m.entries.size());
        for (GuildListMessage.Entry e : m.entries) {
            entries.add(new GuildListEntry(e.id, e.name, e.creator, e.master, e.level,
                    e.rank, e.memberNum, e.exp, e.announcement));
        }
        guild.onGuildList(m.page, m.totalPage, entries);
    }

    public void handleLoginMessage(GuildLoginMessage m) {
        guild.onLoginMessage(m.guildName, m.message);
    }

    /**
     * Poster entries become guild applications, one per entry, in wire order.
     */
    public void handlePoster(GuildPosterMessage m) {
        List<GuildApplication> apps = new ArrayList<GuildApplication>(m.entries.size());
        for (GuildPosterMessage.Entry e : m.entries) {
            apps.add(new GuildApplication(e.actorId, e.name, e.mageId, e.level, e.time));
        }
        guild.onApplications(apps);
    }

    /**
     * Uses members() and passes the page numbers through.
     */
    public void handleMembers(GuildMemberMessage m) {
        guild.onMembers(m.page, m.totalPage, members(m.entries));
    }

    public void handleMemberActivity(GuildMemberActivityMessage m) {
        List<GuildMemberActivity> out = new ArrayList<GuildMemberActivity>(m.entries.size());
        // Integer division truncates: 1234567 ms becomes 1234 s. The requestId is passed through
        // so that the use case can match the reply.
        for (GuildMemberActivityMessage.Entry e : m.entries) {
            // мс → секунды
            out.add(new GuildMemberActivity(e.actorId, e.online,
                    e.lastOnlineAtMs / 1000L));
        }
        guild.onMemberActivity(m.page, m.totalPage, m.requestId, out);
    }

    /**
     * Officers reuse the member entry type and mapping, so they get the same online rule.
     */
    public void handleCaptains(GuildCaptainMessage m) {
        guild.onOfficers(members(m.entries));
    }

    // общий маппинг записей участников в GuildMember
    private static List<GuildMember> members(List<GuildMemberMessage.Entry> entries) {
        // Presized to the input count, and it keeps input order.
        List<GuildMember> out = new ArrayList<GuildMember>(entries.size());
        for (GuildMemberMessage.Entry e : entries) {
            // online is true for any non-zero value, unlike the == 1 flags elsewhere in this
            // class.
            out.add(new GuildMember(e.id, e.name, e.mageId, e.online != 0, e.sex, e.job,
                    e.level, e.dailyContribute, e.totalContribute));
        }
        return out;
    }

    /**
     * The message fields are not read; its arrival alone triggers onLeft.
     */
    public void handleLeft(GuildLeftMessage m) {
        guild.onLeft();
    }

    public void handleStrong(GuildStrongMessage m) {
        guild.onStrongest(new GuildStrongest(m.mageId, m.name, m.actorId));
    }

    /**
     * The rolls and totals are two separate lists, each kept in wire order, and are combined into
     * one LabaResult.
     */
    public void handleLaba(LabaResultMessage m) {
        List<LabaRoll> rolls = new ArrayList<LabaRoll>(m.rolls.size());
        for (LabaResultMessage.Roll r : m.rolls) {
            rolls.add(new LabaRoll(r.num1, r.num2, r.num3));
        }
        List<LabaTotal> totals = new ArrayList<LabaTotal>(m.totals.size());
        for (LabaResultMessage.Total t : m.totals) {
            totals.add(new LabaTotal(t.type, t.amount));
        }
        guild.onLabaResult(new LabaResult(rolls, totals));
    }

    public void handleWelfare(GuildWelfareMessage m) {
        // Built through the GuildWelfareState.of factory, not a constructor; the three flags are
        // true only at 1.
        guild.onWelfare(GuildWelfareState.of(
                m.level, m.freeGot == 1, m.premiumGot == 1, m.premiumBought == 1, m.buyCost));
    }

    public void handleHallState(GuildHallStateMessage m) {
        // state and time pass through as raw values, with no deadline conversion.
        guild.onPartyState(m.state, m.time);
    }
}
