/*
 * Drives the client side of a staged challenge. It sends state, action, roster and invitation
 * requests through the gateway, applies the replies that arrive through the on* callbacks, and
 * publishes change events on the bus for the view. Each incoming state snapshot is filtered by
 * version, epoch and revision before it replaces the held ChallengeState, and the roster, the
 * selected stage and any pending source jump are reset or resolved again from every accepted
 * snapshot. At most one ChallengeAction is pending at a time, and modes 5 and 12 are persisted
 * through a ChallengePendingStore so a retry resends the same requestId. Results are played duel
 * by duel through BattleUseCase, later results wait in a queue, and tick must be called regularly
 * to drive polling, timeouts and queued playback.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.BattleUseCase;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;
import ru.mibevex.ft.boundary.net.ChallengeGateway;
import ru.mibevex.ft.boundary.platform.ChallengePendingStore;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.BattleLog;
import ru.mibevex.ft.domain.entity.ChallengeAction;
import ru.mibevex.ft.domain.entity.ChallengeInvitations;
import ru.mibevex.ft.domain.entity.ChallengeResult;
import ru.mibevex.ft.domain.entity.ChallengeRoster;
import ru.mibevex.ft.domain.entity.ChallengeSentInvitations;
import ru.mibevex.ft.domain.entity.ChallengeState;
import ru.mibevex.ft.domain.entity.Partner;
import ru.mibevex.ft.domain.event.ChallengeChanged;
import ru.mibevex.ft.domain.event.ChallengeOpened;
import ru.mibevex.ft.domain.event.ChallengePlaybackChanged;
import ru.mibevex.ft.domain.event.ChallengeSourceNotice;
import ru.mibevex.ft.domain.service.ChallengeInbox;
import ru.mibevex.ft.domain.service.ChallengeOutbox;
import ru.mibevex.ft.domain.service.ChallengeRules;
import ru.mibevex.ft.domain.service.ChallengeWaitingTeams;

public final class ChallengeUseCase {
    private final ChallengeGateway gateway;
    private final PartyUseCase party;
    private final BattleUseCase battles;
    private final EventBus bus;

    /**
     * Replaced as a whole by onState, disabledState and reset, never edited field by field here.
     */
    private ChallengeState state = new ChallengeState();
    /**
     * Result being played back or last played; duelIndex points into its duels list.
     */
    private ChallengeResult result;
    /**
     * The single in-flight request; while it is non-null busy() is true, so no second action can
     * be created until onAction or onResult clears it.
     */
    private ChallengeAction pending;
    private String actorId = "";
    private String message = "";
    private String storeFailure = "";
    /**
     * Both store and scope must be set before modes 5 and 12 can be sent; see send().
     */
    private ChallengePendingStore store;
    private String scope;

    /**
     * playing is true while a duel's battle screen is shown; playbackQueued means the next duel,
     * or the end of playback, waits for advance(), which runs only when no battle is open.
     * waitingForState is set on disconnect and cleared by the next accepted snapshot.
     */
    private boolean visible, playing, playbackQueued, waitingForState;
    /**
     * awaiting lasts from sending an action until its reply or the 20-second timeout; connected
     * starts true so requests go out before any connection callback.
     */
    private boolean awaiting, connected = true;
    /**
     * selected starts at stage 1; sourceStage is the stage asked for by openSource, with 0 meaning
     * no jump is pending; pickerSequence only grows until reset and is exposed through
     * pickerSequence().
     */
    private int selected = 1, duelIndex, pickerSequence, sourceStage;
    /**
     * Seconds added up by tick: poll toward the 5-second refresh, wait toward the action timeout,
     * sourceWait toward the source-jump timeout.
     */
    private float poll, wait, sourceWait;
    /**
     * Run ids already played, used to ignore duplicate results; cleared as a whole once it holds
     * more than 64 entries.
     */
    private final Set<String> seen = new HashSet<String>();
    private final ChallengeInbox inbox = new ChallengeInbox();
    private final ChallengeOutbox outbox = new ChallengeOutbox();
    private ChallengeRoster roster = new ChallengeRoster();
    private String rosterTeam = "", rosterMessage = "";
    /**
     * createdTeam is set when a mode-1 action succeeds; hadFreshState becomes true once a
     * versioned snapshot is accepted and stays so until reset.
     */
    private boolean rosterLoading, rosterReady, createdTeam, hadFreshState;
    /**
     * Epochs whose snapshots are refused; an epoch is retired when a snapshot of another epoch is
     * accepted or the state is disabled.
     */
    private final Set<String> retiredShards = new HashSet<String>();
    private float rosterWait;
    /**
     * Results that arrived while another playback was running, played in arrival order.
     */
    private final Deque<ChallengeResult> queued = new ArrayDeque<ChallengeResult>();
    /**
     * acceptedRun is the run id returned when a mode-5 action is accepted; replayRun is the run id
     * a mode-6 action asked for, which lets that result bypass the seen filter.
     */
    private String acceptedRun = "", replayRun = "";

    public ChallengeUseCase(ChallengeGateway gateway, PartyUseCase party, BattleUseCase battles, EventBus bus) {
        this.gateway = gateway;
        this.party = party;
        this.battles = battles;
        this.bus = bus;
    }

    public ChallengeState state() { return state; }
    public ChallengeResult result() { return result; }
    public ChallengeAction pending() { return pending; }
    public ChallengeRoster roster() { return roster; }
    public boolean rosterLoading() { return rosterLoading; }
    public boolean rosterReady() { return rosterReady; }
    public String rosterMessage() { return rosterMessage; }
    public int pickerSequence() { return pickerSequence; }
    /**
     * Only the leader sees outgoing invitations, and only those for the current own team; anyone
     * else gets an empty list.
     */
    public List<ChallengeSentInvitations.Invitation> sentInvitations() {
        List<ChallengeSentInvitations.Invitation> out =
                new ArrayList<ChallengeSentInvitations.Invitation>();
        if (!leader()) return out;
        for (ChallengeSentInvitations.Invitation invitation : outbox.invitations()) {
            if (invitation.teamId.equals(state.ownTeamId)) out.add(invitation);
        }
        return out;
    }
    public ChallengeSentInvitations.Invitation sentInvitation(String targetId) {
        for (ChallengeSentInvitations.Invitation invitation : sentInvitations()) {
            if (invitation.targetId.equals(targetId)) return invitation;
        }
        return null;
    }
    public List<ChallengeInvitations.Invitation> invitations() { return inbox.invitations(); }
    public String actorId() { return actorId; }
    public int selectedStage() { return selected; }
    /**
     * A store read failure hides every other message until configureStore succeeds again.
     */
    public String message() { return storeFailure.isEmpty() ? message : storeFailure; }
    /**
     * Status 1 is the disabled status that disabledState sets; any one of these conditions blocks
     * new actions.
     */
    public boolean busy() { return !connected || waitingForState || state.status == 1
            || awaiting || pending != null || state.running || !storeFailure.isEmpty(); }
    /**
     * Retry needs a pending request with no reply being awaited, for example after the 20-second
     * timeout or an ambiguous status, and a live connection.
     */
    public boolean canRetry() { return connected && !waitingForState
            && state.status != 1 && pending != null
            && !awaiting && storeFailure.isEmpty(); }
    /**
     * Counts as running during a duel and also between duels while the next step waits for
     * advance().
     */
    public boolean running() { return playing || playbackQueued; }

    // True only while the given log is the duel currently being played back.
    public boolean ownsBattle(BattleLog instance) {
        return playing && result != null && duelIndex < result.duels.size()
                && result.duels.get(duelIndex).log == instance;
    }

    // Teams waiting according to the duels played before duelIndex.
    public ChallengeWaitingTeams.Snapshot waitingTeams() {
        return ChallengeWaitingTeams.before(result, duelIndex);
    }

    /**
     * Level of the first partner whose roleId is below 8, or 0 if there is none; available()
     * compares this value with 60.
     */
    public int level() {
        for (Partner p : party.partners()) if (p.roleId() < 8) return p.level();
        return 0;
    }

    public boolean available() { return level() >= 60; }
    /**
     * False while no actor is selected, even when leaderId is also empty.
     */
    public boolean leader() { return !actorId.isEmpty() && actorId.equals(state.leaderId); }
    public String playbackCaption() {
        // Empty when nothing is playing or every duel is done; for the second of three duels the
        // counter reads 2/3.
        if (result == null || duelIndex >= result.duels.size()) return "";
        ChallengeResult.Duel duel = result.duels.get(duelIndex);
        return "Боевое испытание · " + (duelIndex + 1) + "/" + result.duels.size()
                + " · Игрок " + duel.attackId + " — группа " + duel.defendId;
    }

    /**
     * Cancels any pending source jump first; below level 60 only a message is published and the
     * window stays closed.
     */
    public void open() {
        sourceStage = 0;
        if (!available()) {
            message = "Боевое испытание доступно с 60 уровня.";
            changed();
            return;
        }
        visible = true;
        bus.publish(new ChallengeOpened());
        // Asks for a state snapshot and both invitation lists; the replies arrive through onState
        // and the invitation callbacks.
        refresh();
        refreshInvitations();
    }
    public void close() { visible = false; sourceStage = 0; }
    public void cancelSource() {
        if (sourceStage == 0) return;
        sourceStage = 0;
        sourceWait = 0;
        message = "";
        changed();
    }

    // Opens from a trial source. Without known progress a state snapshot is
    // requested first and the stage is resolved once it arrives.
    public void openSource(int requested) {
        sourceStage = 0;
        // Checks run in order: range, level for that stage, connection, then no playback and no
        // open battle; each failure publishes a notice through sourceRefused.
        if (requested < 1 || requested > 8) {
            sourceRefused("Неизвестное испытание.");
            return;
        }
        if (level() < ChallengeRules.level(requested)) {
            sourceRefused("Боевое испытание: доступно с "
                    + ChallengeRules.level(requested) + " уровня.");
            return;
        }
        if (!connected) {
            sourceRefused("Нет связи с сервером. Повторите переход после подключения.");
            return;
        }
        if (running() || battles.battle() != null) {
            sourceRefused("Сначала завершите текущий бой.");
            return;
        }
        sourceStage = requested;
        sourceWait = 0;
        // && binds tighter than ||, so a snapshot is requested after a reconnect or when an
        // enabled state lacks progress; onState then calls resolveSource, or tick gives up after
        // 20 seconds.
        if (waitingForState || !state.progressKnown() && state.status == 0) {
            message = "Проверка доступности источника…";
            changed();
            // The snapshot is requested for the target stage, not for the current selection.
            try { gateway.sendChallengeState(requested); }
            catch (RuntimeException ignored) { sourceRefused("Нет связи с сервером. Повторите переход."); }
            return;
        }
        resolveSource();
    }

    /**
     * Called after every accepted snapshot and after disabledState; returns at once unless a jump
     * is pending.
     */
    private void resolveSource() {
        if (sourceStage == 0) return;
        if (state.status != 0) {
            sourceRefused(state.message.isEmpty() ? "Боевое испытание временно недоступно." : state.message);
            return;
        }
        if (!state.progressKnown()) {
            sourceRefused("Сервер не передал прогресс испытаний. Повторите переход позже.");
            return;
        }
        String reason = lockedReason(sourceStage);
        if (!reason.isEmpty()) {
            sourceRefused(reason);
            return;
        }
        if (running() || battles.battle() != null) {
            sourceRefused("Сначала завершите текущий бой.");
            return;
        }

        // Without a team, the requested stage becomes the selection and the old result is dropped;
        // with a team, the selection follows the team's stage, so the jump only opens the window.
        int target = sourceStage;
        sourceStage = 0;
        if (state.ownTeamId.isEmpty()) {
            selected = target;
            result = null;
        } else if (state.ownTeam() != null) {
            selected = state.ownTeam().stageId;
        }
        message = "";
        // open() checks the level-60 gate again, then requests a snapshot for the new selection.
        open();
        changed();
    }

    /**
     * Clears the pending jump, shows the reason and also broadcasts it as a ChallengeSourceNotice.
     */
    private void sourceRefused(String reason) {
        sourceStage = 0;
        sourceWait = 0;
        message = reason;
        changed();
        bus.publish(new ChallengeSourceNotice(reason));
    }

    /**
     * An empty string means the stage may be chosen. Stages 5 to 8 all need stage 4 cleared. A
     * locked stage where (stageId - 1) % 4 == 0, that is 1 or 5, gets a generic reason; any other,
     * for example 3, names the difficulty of stage 2.
     */
    public String lockedReason(int stageId) {
        if (stageId < 1 || stageId > 8) return "Неизвестное испытание.";
        if (level() < ChallengeRules.level(stageId))
            return "Доступно с " + ChallengeRules.level(stageId) + " уровня.";
        if (!state.progressKnown()) return "Дождитесь загрузки прогресса испытаний.";
        if (stageId >= 5 && !state.cleared(4))
            return "Сначала пройдите «Высшее испытание» в главе «История Хеппи».";
        if (state.unlocked(stageId)) return "";
        if ((stageId - 1) % 4 == 0) return "Испытание пока недоступно.";
        return "Сначала пройдите «" + ChallengeRules.difficulty(stageId - 1) + " испытание» в этой главе.";
    }

    // Stage may change freely without a team; with a team only by the leader,
    // with a known team revision, while not running, and inside the same chapter.
    public boolean canSelectStage(int stageId) {
        if (busy() || running() || !lockedReason(stageId).isEmpty()) return false;
        ChallengeState.Team team = state.ownTeam();
        // && binds before ||: without a team any unlocked stage is allowed, while with a team
        // every remaining condition must hold.
        return state.ownTeamId.isEmpty() || team != null && leader() && !team.running
                && state.ownTeamRevision > 0 && ChallengeRules.sameChapter(stageId, team.stageId);
    }

    /**
     * With a team the change goes to the server as mode 12, carrying the team revision as
     * targetId, and selected moves only with a later snapshot. Without a team it changes locally
     * and a snapshot for the new stage is requested.
     */
    public void select(int stageId) {
        if (stageId < 1 || stageId > 8 || stageId == selected || busy() || running()) return;
        if (!lockedReason(stageId).isEmpty()) {
            message = lockedReason(stageId); changed(); return;
        }
        if (!canSelectStage(stageId)) return;
        if (!state.ownTeamId.isEmpty()) {
            pending = new ChallengeAction(UUID.randomUUID().toString(), 12,
                    stageId, state.ownTeamId, Long.toString(state.ownTeamRevision));
            send();
        } else {
            selected = stageId;
            result = null;
            refresh();
        }
    }

    /**
     * Also resets the poll timer, so the 5-second polling in tick restarts after any manual
     * refresh; does nothing while disconnected.
     */
    public void refresh() {
        if (!connected) return;
        poll = 0; try { gateway.sendChallengeState(selected); }
        catch (RuntimeException e) { message = "Нет связи с сервером. Обновите окно."; changed(); }
    }

    /**
     * Requires the leader, a non-running own team with members on an unlocked stage, attempts left
     * and no open battle.
     */
    public boolean canStart() {
        ChallengeState.Team team = state.ownTeam();
        return !busy() && !running() && leader() && team != null && !team.running
                && !team.members.isEmpty() && lockedReason(team.stageId).isEmpty()
                && state.attemptsUsed < state.attemptsMax && battles.battle() == null;
    }

    /**
     * Checks the preconditions for each mode, rewrites teamId and the stage where the request must
     * target an invitation or the last run, then creates a pending request with a fresh UUID and
     * sends it. A failed check returns false before any request exists. Modes outside 1 to 11 are
     * refused; mode 12 is created only by select.
     */
    public boolean action(int mode, String teamId, String targetId) {
        if (busy() || running() || !available()) return false;
        ChallengeState.Team currentTeam = state.ownTeam();
        // Prevalidate locally before a request is allocated.
        if (mode == 1 || mode == 2) {
            if (!lockedReason(selected).isEmpty()) return false;
            if (!state.ownTeamId.isEmpty()
                    || state.attemptsUsed >= state.attemptsMax) return false;
            ChallengeState.Stage stage = state.stage(selected);
            if (stage == null || level() < stage.level) return false;
        }
        // Joining another team needs fewer than three members and the same stage as the selection.
        if (mode == 2) {
            ChallengeState.Team team = state.team(teamId);
            if (team == null || team.running || team.members.size() >= 3
                    || team.stageId != selected) return false;
        }
        if (mode == 3 && currentTeam == null) return false;
        if (mode == 4
                && (!leader() || currentTeam == null || actorId.equals(targetId)))
            return false;
        if (mode == 11
                && (!leader() || currentTeam == null || currentTeam.running)) return false;
        if (mode == 5
                && (!canStart() || !state.ownTeamId.equals(teamId))) return false;
        // The request carries the last run id in place of teamId, and the run is remembered so its
        // result plays again even if already seen.
        if (mode == 6) {
            if (state.lastRunId.isEmpty()) return false;
            teamId = state.lastRunId;
            replayRun = teamId;
        }
        // Most modes send the selected stage; modes 7 to 10 replace it with the stage of the team
        // or invitation.
        int actionStage = selected;
        if (mode == 7) {
            ChallengeRoster.Candidate candidate = roster.candidate(targetId);
            if (!leader() || currentTeam == null || currentTeam.running
                    || currentTeam.members.size() >= 3
                    || !currentTeam.id.equals(teamId)
                    || !lockedReason(currentTeam.stageId).isEmpty()
                    // Never submit from a roster of another team, or while a
                    // replacement roster is loading.
                    || !roster.teamId.equals(teamId) || !rosterReady
                    || rosterLoading || candidate == null || !candidate.eligible)
                return false;
            actionStage = currentTeam.stageId;
        }
        // Both modes look up the received invitation by targetId; only mode 8 also needs no own
        // team, attempts left, an unlocked stage and no open battle.
        if (mode == 8 || mode == 9) {
            ChallengeInvitations.Invitation invitation = inbox.invitation(targetId);
            if (invitation == null) return false;
            if (mode == 8
                    && (!state.ownTeamId.isEmpty()
                        || state.attemptsUsed >= state.attemptsMax
                        || !lockedReason(invitation.stageId).isEmpty()
                        || battles.battle() != null)) return false;
            teamId = invitation.teamId;
            actionStage = invitation.stageId;
        }
        if (mode == 10) {
            ChallengeSentInvitations.Invitation invitation = outbox.invitation(targetId);
            if (invitation == null || !leader() || currentTeam == null
                    || !currentTeam.id.equals(invitation.teamId) || currentTeam.running)
                return false;
            teamId = invitation.teamId;
            actionStage = invitation.stageId;
        }
        if (mode < 1 || mode > 11)
            return false;
        pending = new ChallengeAction(UUID.randomUUID().toString(), mode,
                actionStage, teamId, targetId);
        return send();
    }

    /**
     * Only the leader of a non-running team may ask, with one roster request outstanding at a
     * time; rosterTeam records the team so onRoster can match the reply, and tick times it out
     * after 20 seconds.
     */
    public void requestRoster() {
        ChallengeState.Team team = state.ownTeam();
        if (!connected || !leader() || team == null || team.running || rosterLoading) return;
        rosterTeam = team.id;
        rosterLoading = true;
        rosterReady = false;
        rosterWait = 0;
        rosterMessage = "Загрузка игроков онлайн…";
        changed();
        try { gateway.sendChallengeRoster(team.id); }
        catch (RuntimeException e) {
            rosterLoading = false;
            rosterMessage = "Нет связи с сервером. Нажмите «Обновить».";
            changed();
        }
        // A failed sent-invitations request does not affect the roster request.
        try { gateway.sendChallengeSentInvitations(); }
        catch (RuntimeException ignored) { /* Existing rows stay unchanged. */ }
    }

    /**
     * A non-zero status is still stored but leaves rosterReady false, so mode 7 stays blocked
     * while its message is shown.
     */
    public void onRoster(ChallengeRoster value) {
        ChallengeState.Team team = state.ownTeam();
        // Reject a delayed reply after leaving, disbanding, being kicked, or
        // moving to a new stage.
        if (team == null || !leader() || !value.teamId.equals(rosterTeam)
                || !team.id.equals(value.teamId)
                || (value.status == 0
                    && team.stageId != value.stageId)) return;
        rosterLoading = false;
        rosterReady = value.status == 0;
        roster = value;
        rosterMessage = value.message;
        changed();
    }

    /**
     * Needs a selected actor; each request is tried on its own so one failure does not skip the
     * other.
     */
    public void refreshInvitations() {
        if (!connected || actorId.isEmpty()) return;
        try { gateway.sendChallengeInvitations(); }
        catch (RuntimeException ignored) { /* Keep current rows; a later request retries. */ }
        try { gateway.sendChallengeSentInvitations(); }
        catch (RuntimeException ignored) { /* Keep current outgoing rows. */ }
    }

    /**
     * Ignored while disabled; a change event goes out only when the inbox reports a change.
     */
    public void onInvitations(ChallengeInvitations value) {
        if (state.status == 1 || !inbox.apply(value)) return;
        changed();
    }

    public void onSentInvitations(ChallengeSentInvitations value) {
        if (state.status == 1 || !outbox.apply(value)) return;
        changed();
    }

    /**
     * Negative deltas count as zero, and every timer adds the same delta: a source jump started
     * 19.5 s earlier fails on a 0.5 s tick. Polling runs only while the window is visible and
     * connected, and advance() runs here so queued playback starts once the battle screen is free.
     */
    public void tick(float delta) {
        float safe = Math.max(0, delta);
        if (inbox.tick(safe)) changed();
        if (outbox.tick(safe)) changed();
        if (sourceStage != 0 && (sourceWait += safe) >= 20) {
            sourceRefused("Не удалось загрузить прогресс испытаний. Повторите переход.");
        }
        if (rosterLoading && (rosterWait += safe) >= 20) {
            rosterLoading = false;
            rosterMessage = "Ответ не получен. Нажмите «Обновить».";
            changed();
        }
        if (visible && connected && (poll += safe) >= 5) refresh();
        // After 20 seconds without a reply the request is kept for retry, not dropped.
        if (awaiting && (wait += safe) >= 20) { uncertain(); changed(); }
        if (playbackQueued) advance();
    }

    // After creating a team, the leader opens the roster picker once the team
    // appears in a snapshot.
    private void showCreatedTeam() {
        // pickerSequence is bumped here, once per created team, before the roster is requested.
        if (!createdTeam || state.ownTeam() == null || !leader()) return;
        createdTeam = false;
        pickerSequence++;
        requestRoster();
    }

    /**
     * Modes 5 and 12 are saved before sending so a restart can resend the same request. Without a
     * store and scope the request is dropped; if the save fails it is kept but not sent, so
     * canRetry allows another try. A gateway failure marks the outcome uncertain but still returns
     * true.
     */
    private boolean send() {
        if (pending.mode == 5
                || pending.mode == 12) {
            if (store == null || scope == null) {
                message = "Сначала дождитесь входа персонажа.";
                pending = null;
                changed();
                return false;
            }
            try { store.save(scope, pending); }
            catch (RuntimeException e) {
                message = "Не удалось сохранить запрос. Повторите отправку.";
                awaiting = false;
                changed();
                return false;
            }
        }
        awaiting = true;
        wait = 0;
        message = "Ожидание ответа сервера…";
        try { gateway.sendChallengeAction(pending); }
        catch (RuntimeException e) { uncertain(); }
        changed();
        return true;
    }

    // Retry resends the same pending object, preserving its requestId.
    public boolean retry() { return canRetry() && send(); }

    /**
     * Leaves pending in place so that retry() resends the same requestId.
     */
    private void uncertain() {
        awaiting = false;
        message = "Ответ не получен. «Повторить» проверит тот же запрос.";
    }

    /**
     * Replaces the state with an empty one in status 1 and clears everything tied to a team:
     * roster, invitations, the creation flag and the reply wait. A result still being played stays
     * until its playback ends.
     */
    private void disabledState(ChallengeState disabled) {
        // The current epoch is retired so its snapshots are not accepted again.
        if (!state.epoch.isEmpty()) retiredShards.add(state.epoch);
        state = new ChallengeState();
        state.status = 1;
        state.message = disabled.message.isEmpty()
                ? "Боевое испытание временно недоступно." : disabled.message;
        message = state.message;
        selected = 1; waitingForState = false;
        awaiting = false; createdTeam = false;
        roster = new ChallengeRoster(); rosterTeam = ""; rosterLoading = false;
        rosterReady = false; rosterMessage = "";
        inbox.reset();
        outbox.reset();
        if (!running()) result = null;
        changed();
        // A pending source request is answered by the disabled status too.
        resolveSource();
    }

    /**
     * Ignored while disconnected. Within one epoch only newer revisions apply: with epoch A at
     * revision 7 held, A/7 is dropped, A/8 applies, B/1 applies and retires A, and after that a
     * late A/9 is dropped.
     */
    public void onState(ChallengeState newState) {
        if (newState == null || !connected) return;
        // An unversioned disabled snapshot applies only before any versioned
        // snapshot, or while waiting for state after a disconnect.
        if (newState.version == 0 && newState.status == 1
                && (!hadFreshState || waitingForState)) {
            disabledState(newState);
            return;
        }
        final boolean disabledBeforeApply = state.status == 1;
        // A version-1 snapshot must carry an epoch and a positive revision;
        // snapshots from retired epochs are refused.
        if (newState.version != 0) {
            if (newState.version != 1 || newState.epoch.isEmpty()
                    || newState.revision <= 0
                    || retiredShards.contains(newState.epoch)) return;
            if (newState.epoch.equals(state.epoch)) {
                // An equal or older revision is stale.
                if (newState.revision <= state.revision) return;
                if (newState.status == 0
                        && state.status == 0) {
                    // Progress is monotonic.
                    newState.clearedMask |= state.clearedMask;
                    newState.unlockedMask |= state.unlockedMask;
                }
            } else if (!state.epoch.isEmpty()) {
                retiredShards.add(state.epoch);
            }
            hadFreshState = true;
        } else if (hadFreshState || disabledBeforeApply) {
            // Never replace a versioned or disabled state with an unversioned one.
            return;
        }
        waitingForState = false;
        ChallengeState.Team oldTeam = state.ownTeam();
        ChallengeState.Team newTeam = newState.ownTeam();
        // Same team id, different stage.
        boolean teamStageChanged = oldTeam != null && newTeam != null
                && oldTeam.id.equals(newTeam.id) && oldTeam.stageId != newTeam.stageId;
        // A roster is bound to one team/stage/leader; drop it when that changes.
        if (!state.ownTeamId.equals(newState.ownTeamId)
                || !state.leaderId.equals(newState.leaderId) || teamStageChanged) {
            roster = new ChallengeRoster();
            rosterTeam = "";
            rosterLoading = false;
            rosterReady = false;
            rosterMessage = "";
        }
        // A result from the old stage is dropped when the team moves.
        if (teamStageChanged) result = null;
        state = newState;
        // With a team the selected stage follows the team's stage.
        if (newState.ownTeam() != null) selected = newState.ownTeam().stageId;
        connected = true;
        // Only a non-zero status overwrites the message; a status-0 snapshot leaves the current
        // message.
        if (!newState.message.isEmpty() && newState.status != 0)
            message = newState.message;
        showCreatedTeam();
        changed();
        // After a team stage change, both invitation lists and, for the leader, the roster are
        // fetched again; after re-enabling from status 1, only the invitations are.
        if (teamStageChanged) {
            refreshInvitations();
            if (leader()) requestRoster();
        } else if (disabledBeforeApply && newState.status == 0) {
            refreshInvitations();
        }
        // Completes a source jump that was waiting for this snapshot.
        resolveSource();
    }

    /**
     * Replies to anything but the pending request are dropped. For mode 5, status 0 keeps the
     * request pending until onResult sees the run id saved in acceptedRun.
     */
    public void onAction(String requestId, int status, String actionMessage, String runId) {
        if (pending == null || !pending.requestId.equals(requestId)) return;
        if (status == 9 || status == 10) {
            // Keep the exact same request; an ambiguous outcome must not
            // allocate a fresh attempt.
            uncertain();
            if (!actionMessage.isEmpty()) message = actionMessage + " Повторите запрос.";
            changed();
            return;
        }
        if (status == 0 && pending.mode == 5) {
            acceptedRun = runId;
            message = "Испытание началось…";
            changed();
            return;
        }
        // For any other reply the stored copy is cleared first; if that fails the reply is not
        // applied and the request stays retryable.
        ChallengeAction accepted = pending;
        if (!clearPending()) return;
        if (status == 0) {
            if (accepted.mode == 1) createdTeam = true;
            if (accepted.mode == 8
                    || accepted.mode == 9) {
                inbox.remove(accepted.targetId);
            }
            if (accepted.mode == 10) {
                outbox.remove(accepted.targetId);
            }
        }
        message = actionMessage;
        showCreatedTeam();
        refresh();
        // Modes 7 and above reload both invitation lists; modes 7, 10 and 12 also reload the
        // roster, which requestRoster does only for a leader.
        if (accepted.mode >= 7) {
            refreshInvitations();
            if (accepted.mode == 7
                    || accepted.mode == 10
                    || accepted.mode == 12) requestRoster();
        }
        changed();
    }

    /**
     * Writing null to the store erases the persisted request; the in-memory request is dropped
     * only after that write succeeds.
     */
    private boolean clearPending() {
        try { if (store != null && scope != null) store.save(scope, null); }
        catch (RuntimeException e) {
            // Keep the pending request while the stored copy could not be cleared.
            uncertain();
            changed();
            return false;
        }
        pending = null;
        awaiting = false;
        acceptedRun = "";
        return true;
    }

    /**
     * Results without a run id are ignored. A pending mode-6 request is matched by the run id it
     * carried in teamId.
     */
    public void onResult(ChallengeResult value) {
        if (value == null || value.runId.isEmpty()) return;
        boolean requestedReplay = value.runId.equals(replayRun);
        if (requestedReplay) replayRun = "";
        // A result matching the pending start or replay completes that request.
        if (pending != null && ((pending.mode == 5
                && acceptedRun.equals(value.runId))
                || (pending.mode == 6
                && pending.teamId.equals(value.runId)))
                && !clearPending()) return;
        // A result is shown once unless a replay of it was requested.
        if (seen.contains(value.runId) && !requestedReplay) return;
        // Clearing the whole set bounds its size, after which an older run could be shown again.
        if (seen.size() > 64) seen.clear();
        seen.add(value.runId);
        // While a playback runs, the result waits in the queue and advance() starts it when the
        // current playback ends.
        if (running()) {
            queued.addLast(value);
            refresh();
            changed();
        } else beginPlayback(value);
    }

    /**
     * playbackQueued is set so that, if a battle is still open, advance() returns and a later tick
     * or onBattleClosed starts the first duel.
     */
    private void beginPlayback(ChallengeResult value) {
        result = value;
        duelIndex = 0;
        playing = false;
        playbackQueued = true;
        message = value.win
                ? (value.rewarded ? "Победа! Награда отправлена по почте."
                    : "Победа! Наградные попытки на сегодня исчерпаны.")
                : "Команда проиграла. Наградная попытка сохранена.";
        advance();
        refresh();
        changed();
    }

    /**
     * Does nothing until a playback step is queued and no battle screen is open. After the last
     * duel it starts the next queued result or reopens the window; otherwise it hides the window
     * and hands the current duel's log to BattleUseCase.
     */
    private void advance() {
        if (!playbackQueued || battles.battle() != null) return;
        if (result == null || duelIndex >= result.duels.size()) {
            playing = false;
            playbackQueued = false;
            bus.publish(new ChallengePlaybackChanged());
            if (!queued.isEmpty()) { beginPlayback(queued.removeFirst()); return; }
            visible = true;
            bus.publish(new ChallengeOpened());
            changed();
            return;
        }
        playing = true;
        playbackQueued = false;
        visible = false;
        bus.publish(new ChallengePlaybackChanged());
        battles.display(0);
        battles.onBattleLog(result.duels.get(duelIndex).log);
    }

    // Moves the open battle screen to the next duel, or closes it after the last one.
    public boolean continueAfterScreen(BattleLog closed) {
        // Only the screen showing the current duel may continue. If BattleUseCase refuses to
        // switch logs, duelIndex is restored so the same duel stays current. After the last duel
        // the battle is closed and duelIndex stays on it; onBattleClosed moves past it.
        if (!playing || result == null || closed != result.duels.get(duelIndex).log
                || battles.battle() != closed) return false;
        if (duelIndex + 1 < result.duels.size()) {
            duelIndex++;
            if (!battles.continueBattle(closed, result.duels.get(duelIndex).log)) {
                duelIndex--;
                return false;
            }
            bus.publish(new ChallengePlaybackChanged());
            return true;
        }
        battles.closeBattle();
        return true;
    }

    public void onBattleClosed() {
        // Closing duel 2 of 3 (index 1) sets index 2 and queues it; closing the last duel moves
        // the index past the end, so advance() ends the playback.
        if (playing) { playing = false; duelIndex++; playbackQueued = true; }
        advance();
    }

    /**
     * Keeps the pending request but marks it uncertain, and stops roster loading; waitingForState
     * lets the next unversioned disabled snapshot be applied.
     */
    public void disconnected() {
        connected = false;
        waitingForState = true;
        rosterLoading = false;
        rosterReady = false;
        if (pending != null) uncertain();
        if (sourceStage != 0) {
            sourceRefused("Нет связи с сервером. Повторите переход после подключения.");
        }
        changed();
    }

    /**
     * waitingForState stays set until the next snapshot is accepted.
     */
    public void connected() {
        connected = true;
        refreshInvitations();
        if (visible) refresh();
        changed();
    }

    /**
     * Switching actor wipes all per-actor state through reset() before the new id is stored;
     * reset() also clears scope, so modes 5 and 12 cannot be sent until configureStore sets it
     * again.
     */
    public void selectActor(String value) {
        if (actorId.equals(value)) return; reset(); actorId = value;
        refreshInvitations();
        changed();
    }

    /**
     * A new store or scope discards the in-memory request and loads the one saved for that scope;
     * a loaded request is marked uncertain so only retry() resends it. A read failure sets
     * storeFailure, which keeps busy() true.
     */
    public void configureStore(ChallengePendingStore value, String newScope) {
        if (store == value && Objects.equals(scope, newScope)) return;
        store = value; scope = newScope; pending = null; awaiting = false; storeFailure = "";
        if (store != null && scope != null) try {
            pending = store.load(scope);
            // A stored pending request is kept for an exact retry.
            if (pending != null) uncertain();
        } catch (RuntimeException e) {
            storeFailure =
                    "Не удалось прочитать сохранённый запрос. Повторный старт временно недоступен.";
        }
        changed();
    }

    /**
     * Returns to the initial state; store, connected, duelIndex and the poll, wait and rosterWait
     * timers are left as they are.
     */
    public void reset() {
        state = new ChallengeState(); result = null; pending = null; actorId = ""; storeFailure = "";
        scope = null; message = ""; visible = false; playing = false; playbackQueued = false;
        seen.clear(); queued.clear(); awaiting = false; selected = 1; acceptedRun = "";
        replayRun = "";
        inbox.reset();
        outbox.reset();
        retiredShards.clear();
        waitingForState = false;
        hadFreshState = false;
        roster = new ChallengeRoster(); rosterTeam = ""; rosterMessage = "";
        rosterLoading = false; rosterReady = false; createdTeam = false; pickerSequence = 0;
        sourceStage = 0; sourceWait = 0;
    }

    /**
     * Every change is signalled by one event with no payload; listeners read the new values
     * through the getters.
     */
    private void changed() { bus.publish(new ChallengeChanged()); }
}
