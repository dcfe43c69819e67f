/*
 * Keeps the client-side state of the player's guild: UI calls send requests through the gateway,
 * and server data comes back through the on-methods, which store it and publish change events on
 * the bus. Member-activity requests carry an increasing id, and a response is accepted only if it
 * matches the pending id and page. Last-online times are merged per actor so they never move
 * backwards. Leaving or switching guilds and the three connection events all go through onLeft,
 * which clears the state. A winning laba spin holds the reward payout through a ticket that the
 * next win or labaStopped releases.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.boundary.domain.usecase.GuildUseCase;
import ru.mibevex.ft.boundary.net.GuildGateway;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.GuildApplication;
import ru.mibevex.ft.domain.entity.GuildInfo;
import ru.mibevex.ft.domain.entity.GuildListEntry;
import ru.mibevex.ft.domain.entity.GuildMember;
import ru.mibevex.ft.domain.entity.GuildMemberActivity;
import ru.mibevex.ft.domain.entity.GuildPartyState;
import ru.mibevex.ft.domain.entity.GuildStrongest;
import ru.mibevex.ft.domain.entity.GuildWelfareState;
import ru.mibevex.ft.domain.entity.LabaResult;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.GuildApplicationsChanged;
import ru.mibevex.ft.domain.event.GuildChanged;
import ru.mibevex.ft.domain.event.GuildHallPeopleChanged;
import ru.mibevex.ft.domain.event.GuildListChanged;
import ru.mibevex.ft.domain.event.GuildMembersChanged;
import ru.mibevex.ft.domain.event.GuildOfficersChanged;
import ru.mibevex.ft.domain.event.GuildPartyChanged;
import ru.mibevex.ft.domain.event.GuildWelfareChanged;
import ru.mibevex.ft.domain.event.GuildWelfareOpened;
import ru.mibevex.ft.domain.event.LabaOpened;
import ru.mibevex.ft.domain.event.LabaResultArrived;
import ru.mibevex.ft.domain.service.GuildContributePlan;
import ru.mibevex.ft.domain.service.GuildPlan;
import ru.mibevex.ft.domain.service.OnlineGiftClock;

/**
 * Реализация {@link GuildUseCase}: UI шлёт операции в гейтвей, входящие
 * пакеты приходят в {@code on}-методы; use case держит локальное
 * состояние и публикует события. Набор {@code applied} сбрасывается при
 * получении информации о гильдии.
 */
public final class GuildUseCaseImpl implements GuildUseCase {
    /**
     * Сколько секунд удерживать выплату после спина лабы с выигрышем.
     */
    static final float LABA_HOLD_SECONDS = 10f;

    private final GuildGateway gateway;
    private final EventBus bus;
    /**
     * Millisecond clock that the party countdown is measured against.
     */
    private final OnlineGiftClock.Ticks ticks;
    /**
     * Holds reward payouts after a laba win; the shorter constructors pass RewardHold.NONE.
     */
    private final RewardHold rewards;

    private GuildInfo guild;
    private String loginMessage;
    private List<GuildListEntry> entries = Collections.emptyList();
    private int page;
    private int totalPage;
    private List<GuildApplication> applications = Collections.emptyList();
    private List<GuildMember> members = Collections.emptyList();
    private List<GuildMember> officers = Collections.emptyList();
    /**
     * Highest last-online seconds seen per actor across all accepted activity responses; it
     * survives page changes and is cleared only in onLeft.
     */
    private final Map<String, Long> lastOnlineByActor = new HashMap<>();
    /**
     * Activity from the most recently accepted page only; its online flags replace the members'
     * own flags when that page is shown.
     */
    private final Map<String, GuildMemberActivity> pageActivity = new HashMap<>();

    /**
     * Only ever incremented, so each activity request gets a fresh id.
     */
    private long activitySequence;
    /**
     * Id of the activity request still awaited; 0 means none is pending and any response is
     * dropped.
     */
    private long pendingActivity;
    private int requestedActivityPage;
    /**
     * Page of the last accepted activity response; requestActivity sets it to -1 so no members
     * page matches until the answer arrives.
     */
    private int activityPage;
    private int memberPage;
    private int memberTotalPage;
    /**
     * Guild ids joined since the last guild info, so applied() is true right after join();
     * onGuildInfo and onLeft clear it.
     */
    private final Set<String> applied = new HashSet<>();
    private GuildStrongest strongest;
    private LabaResult labaResult = LabaResult.EMPTY;
    private RewardHold.Ticket labaHeld = RewardHold.Ticket.NONE;
    private GuildWelfareState welfare = GuildWelfareState.unknown();
    private GuildPartyState party = GuildPartyState.none();

    public GuildUseCaseImpl(GuildGateway gateway, EventBus bus) {
        this(gateway, bus, OnlineGiftClock.Ticks.SYSTEM);
    }

    public GuildUseCaseImpl(GuildGateway gateway, EventBus bus, OnlineGiftClock.Ticks ticks) {
        this(gateway, bus, ticks, RewardHold.NONE);
    }

    public GuildUseCaseImpl(
        GuildGateway gateway, EventBus bus, OnlineGiftClock.Ticks ticks, RewardHold rewards
    ) {
        this.gateway = gateway;
        this.bus = bus;
        this.ticks = ticks;
        this.rewards = rewards;
        // Any of these connection events drops the whole guild state, the same as leaving the
        // guild.
        bus.subscribe(GameServerConnecting.class, e -> onLeft());
        bus.subscribe(ConnectionRecovering.class, e -> onLeft());
        bus.subscribe(ConnectionFailed.class, e -> onLeft());
    }

    @Override
    public GuildInfo myGuild() {
        return guild;
    }

    @Override
    public String loginMessage() {
        return loginMessage;
    }

    @Override
    public void onLoginMessage(String guildName, String message) {
        // A message for another guild, or one that arrives while not in a guild, is ignored.
        if (guild == null || !guild.name().equals(guildName)) return;
        loginMessage = message;
        bus.publish(new GuildChanged(guild));
    }

    @Override
    public List<GuildListEntry> list() {
        return entries;
    }

    @Override
    public int page() {
        return page;
    }

    @Override
    public int totalPage() {
        return totalPage;
    }

    @Override
    public List<GuildApplication> applications() {
        return applications;
    }

    @Override
    public List<GuildMember> members() {
        return members;
    }

    @Override
    public int memberPage() {
        return memberPage;
    }

    @Override
    public int memberTotalPage() {
        return memberTotalPage;
    }

    @Override
    public List<GuildMember> officers() {
        return officers;
    }

    @Override
    public int myJob() {
        // With no guild this reports job 2, the same job value that onOfficers filters out.
        return guild == null ? 2 : guild.job();
    }

    @Override
    public boolean applied(String guildId) {
        return applied.contains(guildId);
    }

    @Override
    public void requestList(int page) {
        gateway.sendGuildList(page);
    }

    @Override
    public void create(String name, int iconIndex) {
        gateway.sendGuildBuild(name, iconIndex);
    }

    @Override
    public void join(String guildId) {
        applied.add(guildId);
        gateway.sendGuildJoin(guildId);
    }

    @Override
    public void leave() {
        gateway.sendGuildOut();
    }

    @Override
    public void requestMembers(int page) {
        gateway.sendGuildMembers(page);
        // Only pages above 0 request activity, because activity page 0 is reserved for the officer
        // list requested by requestOfficers.
        if (guild != null && page > 0) requestActivity(page);
    }

    private void requestActivity(int page) {
        // Example: the first request sets the sequence and pending id to 1; a second request
        // before the answer makes them 2, so the late response with id 1 is dropped.
        pendingActivity = ++activitySequence;
        requestedActivityPage = page;
        // Old page flags are cleared at once so they cannot be applied to the page being loaded.
        pageActivity.clear();
        activityPage = -1;
        gateway.sendGuildMemberActivity(page, pendingActivity);
    }

    @Override
    public void requestOfficers() {
        gateway.sendGuildCaptains();
        if (guild != null) requestActivity(0);
    }

    @Override
    public void officerOperation(int operation, String actorId) {
        gateway.sendGuildOfficer(operation, actorId);
    }

    @Override
    public void enterHall() {
        gateway.sendGuildHall(0);
    }

    @Override
    public void leaveHall() {
        gateway.sendGuildHall(1);
    }

    @Override
    public GuildStrongest strongest() {
        return strongest;
    }

    @Override
    public String challengeStrongest() {
        // A null refusal means the challenge is allowed; otherwise the reason is returned and
        // nothing is sent.
        String refusal = GuildPlan.challengeRefusal(guild);
        if (refusal == null) {
            gateway.sendGuildAttackNo1();
        }
        return refusal;
    }

    @Override
    public void openLaba() {
        gateway.sendLabaStart(2);
        bus.publish(new LabaOpened());
    }

    @Override
    public void spinLaba(int mode) {
        gateway.sendLabaStart(mode);
    }

    @Override
    public LabaResult labaResult() {
        return labaResult;
    }

    @Override
    public void openWelfare() {
        gateway.sendGuildWelfare(3);
        bus.publish(new GuildWelfareOpened());
    }

    @Override
    public void welfare(int type) {
        gateway.sendGuildWelfare(type);
    }

    @Override
    public GuildWelfareState welfareState() {
        return welfare;
    }

    @Override
    public GuildContributePlan.Refusal contribute(int element, int amount, PlayerStats owned) {
        // The refusal is returned in both cases, and the amount goes through wireNum before it is
        // sent.
        GuildContributePlan.Refusal refusal = GuildContributePlan.refusal(guild, element, amount, owned);
        if (refusal.refused()) {
            return refusal;
        }
        gateway.sendGuildContribute(element, GuildContributePlan.wireNum(element, amount));
        return refusal;
    }

    @Override
    public void startParty(int stage) {
        if (!GuildPartyState.isStage(stage)) {
            // Неизвестную стадию на сервер не отправляем.
            return;
        }
        gateway.sendGuildParty(stage);
    }

    @Override
    public GuildPartyState party() {
        return party;
    }

    @Override
    public int partyRemainingMs() {
        // The remaining time is counted from the tick stored in onPartyState to the current tick.
        return party.remainingMs(ticks.millis());
    }

    @Override
    public void onPartyState(int stage, int remainingMs) {
        // The current tick is stored with the stage so partyRemainingMs can count down without new
        // packets.
        party = GuildPartyState.of(stage, remainingMs, ticks.millis());
        bus.publish(new GuildPartyChanged(party));
    }

    @Override
    public void onWelfare(GuildWelfareState state) {
        if (guild == null) return; // гильдии больше нет — зал закрыт
        welfare = state;
        bus.publish(new GuildWelfareChanged(state));
    }

    @Override
    public void onLabaResult(LabaResult result) {
        labaResult = result;
        // An empty roll list means no win, and any existing hold is left as it is.
        if (!result.rolls().isEmpty()) {
            // Каждый спин с выигрышем заново удерживает выплату.
            releaseLaba();
            labaHeld = rewards.hold(LABA_HOLD_SECONDS);
        }
        bus.publish(new LabaResultArrived(result));
    }

    @Override
    public void labaStopped() {
        releaseLaba();
    }

    private void releaseLaba() {
        // The field is reset before release, so it never refers to a ticket that has already been
        // released.
        RewardHold.Ticket done = labaHeld;
        labaHeld = RewardHold.Ticket.NONE;
        done.release();
    }

    @Override
    public void onStrongest(GuildStrongest strongest) {
        this.strongest = strongest;
        bus.publish(new GuildHallPeopleChanged());
    }

    @Override
    public void onGuildInfo(GuildInfo guild) {
        // Leaving (null) or a different guild name runs onLeft, which publishes GuildChanged(null)
        // before the new guild is published below. An update with the same name keeps members,
        // officers and activity.
        if (this.guild != null
            && (guild == null || !this.guild.name().equals(guild.name()))) {
            // Покинул гильдию или перешёл в другую: прежнее состояние
            // сбрасываем. Гильдии сравниваются по имени.
            onLeft();
        }
        this.guild = guild;
        applied.clear();
        bus.publish(new GuildChanged(guild));
    }

    @Override
    public void onGuildList(int page, int totalPage, List<GuildListEntry> entries) {
        this.page = page;
        this.totalPage = totalPage;
        // The list is copied, so later changes to the caller's list do not reach the stored
        // entries.
        this.entries = new ArrayList<>(entries);
        bus.publish(new GuildListChanged(page, totalPage, this.entries));
    }

    @Override
    public void onApplications(List<GuildApplication> apps) {
        this.applications = new ArrayList<>(apps);
        bus.publish(new GuildApplicationsChanged());
    }

    @Override
    public void onMembers(int page, int totalPage, List<GuildMember> members) {
        if (guild == null) return;
        memberPage = page;
        memberTotalPage = totalPage;
        // Page online flags are used only if the accepted activity response was for this page.
        this.members = withKnownActivity(members, page == activityPage);
        bus.publish(new GuildMembersChanged());
    }

    @Override
    public void onMemberActivity(
        int page, int totalPage, long requestId, List<GuildMemberActivity> activity
    ) {
        // The response is dropped if there is no guild or no pending request, if the id or page is
        // stale, or if totalPage is negative.
        if (guild == null || pendingActivity == 0L
            || requestId != pendingActivity
            || page != requestedActivityPage || totalPage < 0) return;
        // Clearing the pending id means a duplicate response with the same id is ignored.
        pendingActivity = 0L;
        activityPage = page;
        pageActivity.clear();
        for (GuildMemberActivity entry : activity) {
            long known = lastOnlineByActor.getOrDefault(entry.actorId(), 0L);
            long timestamp = entry.lastOnlineAtSeconds();
            // Entries with an empty actor id or a negative timestamp are skipped, as are positive
            // timestamps older than the stored one. A zero keeps the stored value. Example: with
            // 500 stored, 300 is skipped, 0 keeps 500 and 800 stores 800.
            if (entry.actorId().isEmpty() || timestamp < 0L
                || timestamp > 0L && timestamp < known) continue;
            known = Math.max(known, timestamp);
            lastOnlineByActor.put(entry.actorId(), known);
            pageActivity.put(entry.actorId(),
                new GuildMemberActivity(entry.actorId(), entry.online(), known));
        }
        // Members are refreshed only when the members page shown is the page this activity is for;
        // officers are always merged again.
        if (memberPage == page) {
            members = withKnownActivity(members, true);
            bus.publish(new GuildMembersChanged());
        }
        officers = withKnownActivity(officers, true);
        bus.publish(new GuildOfficersChanged());
    }

    private List<GuildMember> withKnownActivity(
        List<GuildMember> source, boolean usePageOnline
    ) {
        List<GuildMember> result = new ArrayList<>(source.size());
        for (GuildMember member : source) {
            // The later of the member's own time and the stored time wins, so a member list never
            // moves a time backwards.
            long known = Math.max(
                member.lastOnlineAtSeconds(),
                lastOnlineByActor.getOrDefault(member.actorId(), 0L));
            GuildMemberActivity page = usePageOnline
                ? pageActivity.get(member.actorId()) : null;
            result.add(member.withActivity(
                page == null ? member.online() : page.online(), known));
        }
        return result;
    }

    @Override
    public void onOfficers(List<GuildMember> officers) {
        if (guild == null) return;
        List<GuildMember> captains = new ArrayList<>(officers.size());
        for (GuildMember member : officers) {
            // Members with job 2 are left out of the officer list.
            if (member.job() != 2) captains.add(member);
        }
        // Officers take online flags from the activity data only when the accepted activity page
        // is 0, the page requestOfficers asks for.
        this.officers = withKnownActivity(
            captains, activityPage == 0);
        bus.publish(new GuildOfficersChanged());
    }

    @Override
    public void onLeft() {
        guild = null;
        loginMessage = null;
        lastOnlineByActor.clear();
        pageActivity.clear();
        pendingActivity = 0L;
        activityPage = 0;
        requestedActivityPage = 0;
        applied.clear();
        strongest = null;
        members = Collections.emptyList();
        officers = Collections.emptyList();
        applications = Collections.emptyList();
        memberPage = 0;
        memberTotalPage = 0;
        // Listeners see the guild cleared first, then the hall, welfare and party resets.
        bus.publish(new GuildChanged(null));
        bus.publish(new GuildHallPeopleChanged()); // остались без гильдии
        welfare = GuildWelfareState.unknown(); // зал закрыт вместе с гильдией
        bus.publish(new GuildWelfareChanged(welfare));
        party = GuildPartyState.none(); // пати гильдии гаснет вместе с гильдией
        bus.publish(new GuildPartyChanged(party));
    }
}
