/*
 * Runs the group-instance team window. It filters the instance list by the hero's level and the
 * daily pass counts, mirrors the roster the server pushes, and plays back a group run one battle
 * screen at a time. User actions (select, invite, fight, kick, swap) only send gateway requests,
 * and the resulting state arrives later through onInstances, onRoster and onGroupRun. A run builds
 * a GroupRunPlan and takes a reward hold, then feeds screens to the battle use case. Each
 * onBattleClosed finishes a screen and advance moves on, until no screen remains and the plan is
 * dropped, the hold released and GroupRunFinished published.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.boundary.net.RewardHold;
import ru.mibevex.ft.boundary.net.TeamGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.GroupRun;
import ru.mibevex.ft.domain.entity.InstanceInfo;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.entity.SkillConfig;
import ru.mibevex.ft.domain.entity.TeamInstance;
import ru.mibevex.ft.domain.entity.TeamMember;
import ru.mibevex.ft.domain.event.GroupRunFinished;
import ru.mibevex.ft.domain.event.GroupRunUpdated;
import ru.mibevex.ft.domain.event.TeamAllCleared;
import ru.mibevex.ft.domain.event.TeamInstancesChanged;
import ru.mibevex.ft.domain.event.TeamOpened;
import ru.mibevex.ft.domain.event.TeamRosterChanged;
import ru.mibevex.ft.domain.service.GroupRunPlan;

/**
 * The instance team window: the instance list with its own-progress pass counts
 * and reward preview, the invited roster, and the playback of a {@link GroupRun}
 * screen by screen until the last one closes.
 */
public final class TeamUseCaseImpl implements TeamUseCase {
    /**
     * A fight request with no reply must not block the button forever.
     */
    private static final long FIGHT_REPLY_TIMEOUT_NANOS = 15_000_000_000L;
    /**
     * Position of the hero's own roster entry; kick and swap reject negative positions, so the
     * leader can never be their target.
     */
    private static final int LEADER_POSITION = -1;

    /**
     * At most two invited members.
     */
    public static final int MAX_INVITED = 2;
    /**
     * The leader plus the invited members.
     */
    public static final int MAX_ROLES = 3;
    /**
     * Action codes for the gateway; MEMBER_SWAP and TEAM_FIGHT share the value 1 but go through
     * different send methods.
     */
    private static final int MEMBER_KICK = 0;
    private static final int MEMBER_SWAP = 1;
    private static final int TEAM_FIGHT = 1;
    private static final int TEAM_INVITE = 0;
    private final EventBus bus;
    private final GameDataRepository gameData;
    /**
     * Daily use per instance id.
     */
    private final Map<Integer, Integer> passTimes = new HashMap<>();
    private final PartyUseCase party;
    private final LongSupplier nanos;
    private final List<TeamMember> roster = new ArrayList<>();
    private final BattleUseCase battles;
    private final TeamGateway gateway;
    /**
     * Set with fightSentAt by startFight and cleared only when onGroupRun accepts a run; the
     * 15-second timeout in canStartFight is what unblocks the button when no run ever arrives.
     */
    private boolean fightPending;
    private long fightSentAt;
    /**
     * NONE whenever no run plays; onGroupRun replaces it and advance releases it when the plan
     * runs out of screens.
     */
    private RewardHold.Ticket held = RewardHold.Ticket.NONE;
    private final RewardHold rewards;
    /**
     * Whether the window is visible.
     */
    private boolean opened;
    /**
     * Non-null exactly while a group run plays, which is what running() reports.
     */
    private GroupRunPlan plan;
    /**
     * False until the first onInstances with non-null arrays, so hasAvailableInstances stays false
     * even though the level filter alone might pass instances.
     */
    private boolean progressKnown;
    /**
     * Written only by onRoster from the server's instance id, not by select; a value of 0 or less
     * blocks canStartFight.
     */
    private int selectedInstance;

    /**
     * @param rewards the reward hold taken while a group run plays
     * @param nanos   the fight-reply clock
     */
    TeamUseCaseImpl(TeamGateway gateway, BattleUseCase battles, PartyUseCase party, GameDataRepository gameData, EventBus bus, RewardHold rewards, LongSupplier nanos) {
        this.rewards = rewards;
        this.gateway = gateway;
        this.battles = battles;
        this.party = party;
        this.gameData = gameData;
        this.bus = bus;
        this.nanos = nanos;
    }

    /**
     * Defaults to RewardHold.NONE for the hold and, through the next constructor, System::nanoTime
     * for the fight-reply clock.
     */
    public TeamUseCaseImpl(TeamGateway gateway, BattleUseCase battles, PartyUseCase party, GameDataRepository gameData, EventBus bus) {
        this(gateway, battles, party, gameData, bus, RewardHold.NONE);
    }

    public TeamUseCaseImpl(TeamGateway gateway, BattleUseCase battles, PartyUseCase party, GameDataRepository gameData, EventBus bus, RewardHold rewards) {
        this(gateway, battles, party, gameData, bus, rewards, System::nanoTime);
    }

    /**
     * Before any onInstances the pass map is empty, so the emptiness check then depends only on
     * the level filter.
     */
    @Override
    public void open() {
        // An empty list means every instance was cleared.
        if (instances().isEmpty()) {
            bus.publish(new TeamAllCleared());
            return;
        }
        opened = true;
        bus.publish(new TeamOpened());
    }

    @Override
    public void close() {
        opened = false;
    }

    @Override
    public List<TeamInstance> instances() {
        // Level, daily limit and the instance table are read fresh on every call, so the result
        // always reflects the latest party and pass data.
        var level = level();
        var dailyLimit = gameData.teamDailyLimit();
        var instances = gameData.groupInstances();
        List<TeamInstance> available = new ArrayList<>();
        for (var i = 0; i < instances.size(); i++) {
            var info = instances.get(i);
            var pass = passTimes.get(info.id());
            var passTime = pass == null ? 0 : pass;
            // With no hero found the level is 0, which hides every instance whose x is above 0.
            if (info.x() > level) {
                continue;
            }
            // A limit of zero or less means no daily cap; with a limit of 3, an instance passed 3
            // times is hidden and one passed 2 times is listed with passTime 2.
            if (dailyLimit > 0 && passTime >= dailyLimit) {
                continue;
            }
            available.add(new TeamInstance(info.id(), info.name(), info.x(), info.ownExp(), info.ownSilver(), info.ownEnergy(), info.fame(), passTime));
        }
        return available;
    }

    @Override
    public boolean hasAvailableInstances() {
        // Reports false until the server has sent progress, even if the filtered list would be
        // non-empty.
        return progressKnown && !instances().isEmpty();
    }

    @Override
    public List<TeamMember> roster() {
        // A read-only view of the live list, so later onRoster rebuilds show through a view taken
        // earlier.
        return Collections.unmodifiableList(roster);
    }

    @Override
    public int selectedInstance() {
        return selectedInstance;
    }

    @Override
    public void select(int instanceId) {
        // Only sends the choice; selectedInstance changes when the server answers through
        // onRoster.
        if (instanceId <= 0) {
            return;
        }
        gateway.sendChoiceInstance(instanceId);
    }

    @Override
    public void invite() {
        // Counts only non-leader entries, so with two invited members no further invite request is
        // sent.
        if (invitedCount() >= MAX_INVITED) {
            return;
        }
        gateway.sendTeamAction(TEAM_INVITE);
    }

    @Override
    public boolean canStartFight() {
        return canStartFight(nanos.getAsLong());
    }

    private boolean canStartFight(long now) {
        // A pending fight request blocks the button until the reply or the timeout.
        if (selectedInstance <= 0 || invitedCount() < 1 || running() || fightPending && now - fightSentAt < FIGHT_REPLY_TIMEOUT_NANOS) {
            return false;
        }
        // Same daily rule as instances(): with a limit of 3, a pass count of 3 refuses and 2
        // allows; an instance with no recorded passes always passes.
        var pass = passTimes.get(selectedInstance);
        var daily = gameData.teamDailyLimit();
        return pass == null || daily <= 0 || pass < daily;
    }

    @Override
    public void startFight() {
        // The clock is read once so the check and the stored send time use the same instant.
        var now = nanos.getAsLong();
        if (!canStartFight(now)) {
            return;
        }
        fightPending = true;
        fightSentAt = now;
        gateway.sendTeamAction(TEAM_FIGHT);
    }

    @Override
    public void kick(int position) {
        // Negative positions, including the leader's own position, send nothing.
        if (position < 0) {
            return;
        }
        gateway.sendMemberAction(MEMBER_KICK, position);
    }

    @Override
    public void swap(int position) {
        if (position < 0) {
            return;
        }
        gateway.sendMemberAction(MEMBER_SWAP, position);
    }

    @Override
    public void onInstances(int[] insIds, int[] passTimes) {
        // A push with a null array is ignored entirely and leaves progressKnown unchanged.
        if (insIds == null || passTimes == null) {
            return;
        }
        progressKnown = true;
        // Pairs by index up to the shorter array and merges into the map, so ids absent from this
        // push keep their earlier counts.
        for (var i = 0; i < insIds.length && i < passTimes.length; i++) {
            this.passTimes.put(insIds[i], passTimes[i]);
        }
        // Every instance cleared closes the window instead of showing an empty list.
        if (opened && instances().isEmpty()) {
            opened = false;
            bus.publish(new TeamAllCleared());
            return;
        }
        bus.publish(new TeamInstancesChanged());
    }

    @Override
    public void onRoster(int insId, List<TeamMember> invited) {
        // The roster is rebuilt from scratch on each push, so members missing from the new list
        // disappear.
        selectedInstance = insId;
        roster.clear();
        var self = self();
        // The hero always comes first, at the leader position.
        roster.add(new TeamMember("", self == null ? "" : self.name(), self == null ? 0 : self.mageId(), LEADER_POSITION, self == null ? 0 : self.level(), true));
        // Stops once MAX_ROLES entries exist, so at most two invited members follow the leader and
        // extras are dropped.
        if (invited != null) {
            for (var i = 0; i < invited.size() && roster.size() < MAX_ROLES; i++) {
                roster.add(invited.get(i));
            }
        }
        bus.publish(new TeamRosterChanged());
    }

    @Override
    public void onGroupRun(GroupRun run) {
        // A run arriving while another plays is dropped, and in that case fightPending is left as
        // it was.
        if (run == null || running()) {
            return;
        }
        // An accepted run counts as the fight reply and re-enables canStartFight once the run
        // ends.
        fightPending = false;
        var instance = gameData.instance(run.instanceId());
        // Unknown instance data yields an ownExp of 0 for the plan.
        var ownExp = instance == null ? 0 : instance.ownExp();
        // Any earlier ticket is released before a new hold is taken, so at most one hold is
        // outstanding.
        releaseHeld();
        held = rewards.hold(600f);
        plan = new GroupRunPlan(run, ownExp, new TableSkills(gameData));
        // Shows the first screen at once; a plan with no screens finishes immediately through the
        // same path.
        advance();
    }

    @Override
    public boolean continueAfterScreen() {
        // False with no run or on the last screen, leaving the caller to close normally; the plan
        // itself only advances in onBattleClosed.
        if (plan == null || !plan.hasNextScreen()) {
            return false;
        }
        // Close the current screen so the next one can play.
        battles.closeBattle();
        return true;
    }

    @Override
    public void onBattleClosed() {
        // Battle closes outside a group run are ignored.
        if (plan == null) {
            return;
        }
        plan.finishScreen();
        advance();
    }

    @Override
    public boolean running() {
        return plan != null;
    }

    @Override
    public GroupRunPlan plan() {
        return plan;
    }

    private void advance() {
        // Clearing the plan before publishing GroupRunFinished means listeners already see
        // running() as false.
        var screen = plan.nextScreen();
        if (screen == null) {
            plan = null;
            releaseHeld();
            bus.publish(new GroupRunFinished());
            return;
        }
        // Listeners get the updated plan before the battle use case receives the screen's log.
        bus.publish(new GroupRunUpdated(plan));
        battles.onBattleLog(screen);
    }

    private void releaseHeld() {
        // The field is reset before release, so a second call releases only NONE and never the
        // same ticket twice.
        var ticket = held;
        held = RewardHold.Ticket.NONE;
        ticket.release();
    }

    private int invitedCount() {
        // The hero's entry built in onRoster is flagged leader, so it never counts toward the
        // invite limit or the one-member fight requirement.
        var count = 0;
        for (var i = 0; i < roster.size(); i++) {
            // The leader is not counted.
            if (!roster.get(i).leader()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Own level drives the instance list's requirement filter.
     */
    private int level() {
        var self = self();
        return self == null ? 0 : self.level();
    }

    /**
     * Returns the first partner whose roleId is below 8, or null, in which case callers fall back
     * to level 0 and an empty name.
     */
    private Partner self() {
        var partners = party.partners();
        for (var i = 0; i < partners.size(); i++) {
            if (partners.get(i).roleId() < 8) {
                return partners.get(i);
            }
        }
        return null;
    }

    /**
     * Skill target shape from the game data.
     */
    private static final class TableSkills implements GroupRunPlan.Skills {
        /**
         * Compared with the skill's target value; a skill id missing from the game data counts as
         * not single-target.
         */
        private static final int SINGLE = 1;
        private final GameDataRepository gameData;

        TableSkills(GameDataRepository gameData) {
            this.gameData = gameData;
        }

        @Override
        public boolean singleTarget(int skillId) {
            var skill = gameData.skill(skillId);
            return skill != null && skill.target() == SINGLE;
        }
    }
}
