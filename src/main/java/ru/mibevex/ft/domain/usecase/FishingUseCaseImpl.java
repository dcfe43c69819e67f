/*
 * Runs the client side of a fishing minigame as a state machine over FishingView.Stage. A map
 * click selects a spot and walks the player there through MoveUseCase, and the panel opens once
 * the spot is reached. The player actions (start, resolve, retry, close) and the tick loop send
 * requests through FishingGateway, with awaiting marking a request in flight and blocking most new
 * ones until a reply or the REPLY_SECONDS timeout. Server replies go through onSnapshot, which
 * replaces the stored snapshot and picks the stage; view() derives everything shown from the
 * snapshot, the stage and a locally estimated server clock. Each change publishes FishingChanged,
 * and losing the connection, reconnecting or leaving the spot's map wipes the state.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.FishingUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;
import ru.mibevex.ft.boundary.net.FishingGateway;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.FishingSnapshot;
import ru.mibevex.ft.domain.entity.FishingSpot;
import ru.mibevex.ft.domain.entity.FishingView;
import ru.mibevex.ft.domain.event.BagChanged;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.FishingChanged;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.PlayerStatsUpdated;
import ru.mibevex.ft.domain.service.FishingTiming;

public final class FishingUseCaseImpl implements FishingUseCase {
    /**
     * Seconds tick() waits for a reply before it clears awaiting and, if the panel is visible,
     * shows the no-reply error.
     */
    private static final double REPLY_SECONDS = 6;
    private final FishingGateway gateway;
    private final EventBus bus;
    private final MapRepository maps;
    private final MoveUseCase moves;
    private List<FishingSpot> spots = Collections.emptyList();
    private FishingSpot selected;
    /**
     * Spot the player is walking toward; it is cleared by any new map click, by opening the panel
     * or by a map change.
     */
    private FishingSpot approach;
    /**
     * displayedResult holds a finished attempt (status 0, phase 3) until retry dismisses it, so
     * later snapshots do not replace the result screen.
     */
    private FishingSnapshot snapshot, displayedResult;
    private FishingView.Stage stage = FishingView.Stage.CLOSED;
    /**
     * acknowledgedResult is the attemptId the player dismissed, and snapshots with that id no
     * longer count as open timing or results; a non-null resolvingAttempt means a resolve is owed
     * and makes requestState do nothing.
     */
    private String acknowledgedResult, resolvingAttempt;
    private String localMessage = "";
    private boolean resourcesDirty, closeRequested, awaiting, visible;
    /**
     * A non-zero frozenAt pins the server time used for the indicator while the stage is
     * RESOLVING.
     */
    private long resolvingClickAt, frozenAt;
    /**
     * 0 when the player clicked in resolve(); 1 when closing resolves the attempt for them, with a
     * click time of 0.
     */
    private int resolvingMode;
    /**
     * elapsedMs counts milliseconds since the last accepted snapshot for now(); statePollAge and
     * requestAge count seconds.
     */
    private double elapsedMs, statePollAge, requestAge;

    public FishingUseCaseImpl(FishingGateway gateway, EventBus bus, MapRepository maps, MoveUseCase moves) {
        this.gateway = gateway;
        this.bus = bus;
        this.maps = maps;
        this.moves = moves;
        bus.subscribe(ConnectionFailed.class, event -> reset());
        bus.subscribe(GameServerConnecting.class, event -> reset());
        bus.subscribe(PlayerStatsUpdated.class, event -> resourcesChanged());
        // Only changes to the bag of type 0 count as a resource change.
        bus.subscribe(BagChanged.class, event -> { if (event.bag().type() == 0) resourcesChanged(); });
        bus.subscribe(MapLoadRequested.class, event -> {
            // close() runs before reset() so a pending timing attempt gets its resolve sent before
            // reset clears resolvingAttempt.
            if (selected != null && event.mapId() != selected.mapId) {
                close();
                reset();
            } else if (approach != null && event.mapId() != approach.mapId) {
                cancelApproach();
            }
        });
    }

    @Override public void configure(List<FishingSpot> next) {
        // Copied so later changes to the caller's list have no effect; null gives an empty list,
        // so spotAt then finds nothing.
        spots = next == null ? Collections.emptyList() : new ArrayList<>(next);
    }

    @Override public boolean onMapClick(int x, int y) {
        cancelApproach();
        FishingSpot spot = spotAt(x, y);
        if (spot == null) return false;
        selected = spot;
        approach = spot;
        // Already at the spot it opens at once; otherwise the player walks to the approach point
        // and tick() opens the panel on arrival.
        if (spot.reached(maps.self())) open();
        else moves.onMapClick(spot.approachX, spot.approachY);
        return true;
    }

    @Override public FishingSpot spotAt(int x, int y) {
        for (FishingSpot spot : spots)
            if (spot.mapId == maps.currentMapId() && spot.contains(x, y)) return spot;
        return null;
    }

    @Override public void cancelApproach() { approach = null; }
    /**
     * Flags a refresh only outside the timing phase while the panel shows BITE, WAITING or ERROR;
     * tick() polls once statePollAge reaches 1 second.
     */
    private void resourcesChanged() {
        if (visible && snapshot != null && snapshot.phase != 2
                && (stage == FishingView.Stage.BITE || stage == FishingView.Stage.WAITING || stage == FishingView.Stage.ERROR))
            resourcesDirty = true;
    }

    private void open() {
        approach = null;
        moves.stopWalk();
        visible = true;
        closeRequested = false;
        localMessage = "";
        stage = FishingView.Stage.LOADING;
        changed();
        // A resolve left over from an earlier close is sent again, since requestState would refuse
        // while resolvingAttempt is set.
        if (resolvingAttempt != null) sendResolve(); else requestState();
    }

    @Override public void start() {
        // canStart holds only when the panel is visible, idle, in BITE with status 0, vit and bait
        // of at least 1 and a non-empty spotId, so snapshot is non-null below.
        if (!view().canStart) return;
        stage = FishingView.Stage.STARTING;
        awaiting = true;
        requestAge = 0;
        frozenAt = 0;
        localMessage = "";
        changed();
        gateway.startFishing(snapshot.spotId);
    }

    @Override public void resolve() {
        long server = now();
        if (!visible || awaiting || snapshot == null || snapshot.phase != 2
                || stage != FishingView.Stage.TIMING || server < snapshot.startAt) return;
        // A click after the deadline sends no resolve: the indicator freezes at the deadline and a
        // state request fetches the server's result, e.g. deadlineAt 10000 and an estimated 10040
        // freeze it at 10000.
        if (server > snapshot.deadlineAt) {
            stage = FishingView.Stage.RESOLVING;
            frozenAt = snapshot.deadlineAt;
            changed();
            requestState();
            return;
        }
        // Freezing at the click time keeps the indicator where the player clicked while the reply
        // is awaited.
        frozenAt = server;
        resolvingAttempt = snapshot.attemptId;
        resolvingMode = 0;
        resolvingClickAt = server;
        stage = FishingView.Stage.RESOLVING;
        changed();
        sendResolve();
    }

    @Override public void retry() {
        if (!visible || awaiting) return;
        // Dismissing a result marks its attempt acknowledged so onSnapshot will not show it again;
        // the stage is set from the current snapshot until fresh state arrives.
        if (stage == FishingView.Stage.RESULT && displayedResult != null) {
            acknowledgedResult = displayedResult.attemptId;
            displayedResult = null;
            stage = snapshot != null && snapshot.status == 0 && snapshot.phase == 1
                    ? FishingView.Stage.BITE : FishingView.Stage.WAITING;
            localMessage = "";
            frozenAt = 0;
            changed();
            requestState();
            return;
        }
        // Any other stage retries the last request: the owed resolve if one exists, otherwise a
        // state reload.
        stage = resolvingAttempt == null ? FishingView.Stage.LOADING : FishingView.Stage.RESOLVING;
        localMessage = "";
        changed();
        if (resolvingAttempt != null) sendResolve(); else requestState();
    }

    @Override public void close() {
        cancelApproach();
        visible = false;
        closeRequested = true;
        // An unacknowledged timing attempt is resolved on close so it does not stay open; a
        // resolve the player already started keeps its mode and click time. If a request is in
        // flight, onSnapshot handles it through closeRequested instead.
        if (snapshot != null && snapshot.phase == 2 && !acknowledged(snapshot) && !awaiting) {
            if (resolvingAttempt == null) {
                resolvingAttempt = snapshot.attemptId;
                resolvingMode = 1;
                resolvingClickAt = 0;
            }
            sendResolve();
        }
        stage = FishingView.Stage.CLOSED;
        changed();
    }

    private void requestState() {
        // resourcesDirty is cleared because the fresh state covers any resource change.
        if (awaiting || resolvingAttempt != null) return;
        awaiting = true;
        requestAge = 0;
        statePollAge = 0;
        resourcesDirty = false;
        gateway.requestFishingState();
    }
    /**
     * Does not check awaiting; callers decide whether a resend is allowed.
     */
    private void sendResolve() {
        awaiting = true;
        requestAge = 0;
        gateway.resolveFishing(resolvingAttempt, resolvingMode, resolvingClickAt);
    }

    @Override public void tick(float delta) {
        // Rejects zero, negative, NaN (NaN > 0 is false) and infinite deltas.
        if (!(delta > 0) || Float.isInfinite(delta)) return;
        elapsedMs += delta * 1000.0;
        statePollAge += delta;
        if (approach != null) {
            // The panel opens only once the player stands on the spot and has stopped running.
            if (maps.currentMapId() != approach.mapId) cancelApproach();
            else if (approach.reached(maps.self()) && !maps.self().running()) open();
        }
        // requestAge grows only while awaiting; after 6 seconds awaiting is cleared so retry works
        // again, silently if the panel is hidden.
        if (awaiting && (requestAge += delta) >= REPLY_SECONDS) {
            awaiting = false;
            if (visible) {
                stage = FishingView.Stage.ERROR;
                localMessage = "Нет ответа сервера. Нажмите, чтобы обновить состояние.";
                changed();
            }
        }
        // The polls below run only for a visible, idle panel with a snapshot, no owed resolve and
        // no result on screen.
        if (!visible || awaiting || snapshot == null || resolvingAttempt != null || stage == FishingView.Stage.RESULT) return;
        // Each poll waits at least 1 second since the last state request.
        if (resourcesDirty && snapshot.phase != 2 && statePollAge >= 1) {
            requestState();
        } else if (snapshot.phase == 2 && !acknowledged(snapshot) && now() >= snapshot.deadlineAt && statePollAge >= 1) {
            frozenAt = snapshot.deadlineAt;
            stage = FishingView.Stage.RESOLVING;
            changed();
            requestState();
        } else if (stage == FishingView.Stage.WAITING && now() >= snapshot.nextReadyAt && statePollAge >= 1) {
            requestState();
        }
    }

    @Override public void onSnapshot(FishingSnapshot incoming) {
        // Replies are ignored when no spot is selected or the player is on another map.
        if (selected == null || maps.currentMapId() != selected.mapId) return;
        // A malformed reply keeps the previous snapshot and any owed resolve, and only frees the
        // request slot and shows an error.
        if (!FishingTiming.valid(incoming) || incoming.phase < 0 || incoming.phase > 3) {
            awaiting = false;
            stage = visible ? FishingView.Stage.ERROR : FishingView.Stage.CLOSED;
            localMessage = "Некорректный ответ рыбалки. Обновите состояние.";
            changed();
            return;
        }
        // Older replies are dropped by serverNow; equal ones are accepted.
        if (snapshot != null && incoming.serverNow < snapshot.serverNow) return;
        snapshot = incoming;
        // now() restarts from the new serverNow, e.g. serverNow 5000 and a tick of 0.25 seconds
        // give 5250.
        elapsedMs = 0;
        // Any accepted reply settles the owed resolve.
        resolvingAttempt = null;
        awaiting = false;
        requestAge = 0;
        localMessage = "";
        // After a close, only a still-open timing attempt with status 0 or 6 is resolved, and the
        // stage stays CLOSED.
        if (closeRequested) {
            if (incoming.phase == 2 && !acknowledged(incoming)
                    && (incoming.status == 0 || incoming.status == 6)) {
                resolvingAttempt = incoming.attemptId;
                resolvingMode = 1;
                resolvingClickAt = 0;
                sendResolve();
            }
            stage = FishingView.Stage.CLOSED;
            changed();
            return;
        }
        if (!visible) return;
        // A new unacknowledged result is kept in displayedResult and stays on screen until retry,
        // whatever arrives later.
        if (incoming.status == 0 && incoming.phase == 3 && !acknowledged(incoming)) displayedResult = incoming;
        if (displayedResult != null) stage = FishingView.Stage.RESULT;
        else if (incoming.phase == 2 && !acknowledged(incoming)
                && (incoming.status == 0 || incoming.status == 6)) {
            stage = FishingView.Stage.TIMING;
            frozenAt = 0;
        } else if (incoming.status != 0) stage = FishingView.Stage.ERROR;
        else stage = incoming.phase == 1 ? FishingView.Stage.BITE : FishingView.Stage.WAITING;
        changed();
    }

    private boolean acknowledged(FishingSnapshot incoming) {
        return acknowledgedResult != null && acknowledgedResult.equals(incoming.attemptId);
    }
    // Server time estimated from the last snapshot plus locally elapsed time.
    private long now() { return snapshot == null ? 0 : snapshot.serverNow + Math.round(elapsedMs); }

    @Override public FishingView view() {
        FishingSnapshot result = displayedResult == null ? snapshot : displayedResult;
        // The shown result's status is used only on the RESULT stage; otherwise the latest
        // snapshot's status, or 0 with none.
        int status = result != null && stage == FishingView.Stage.RESULT ? result.status : (snapshot == null ? 0 : snapshot.status);
        // -1 when unknown keeps canStart false and skips the vit == 0 and bait == 0 messages in
        // text().
        int vit = snapshot == null ? -1 : snapshot.vit;
        int bait = snapshot == null ? -1 : snapshot.bait;
        long server = frozenAt != 0 && stage == FishingView.Stage.RESOLVING ? frozenAt : now();
        // Counts down to the deadline in the timing phase, otherwise to nextReadyAt, with the
        // remaining time clamped at 0.
        long deadline = snapshot == null ? 0 : (snapshot.phase == 2 ? snapshot.deadlineAt : snapshot.nextReadyAt);
        boolean canStart = visible && !awaiting && stage == FishingView.Stage.BITE && status == 0
                && vit >= 1 && bait >= 1 && snapshot != null && !snapshot.spotId.isEmpty();
        // A local message such as a timeout or malformed-reply error overrides the text derived
        // from stage and status.
        String message = localMessage.isEmpty() ? text(stage, status, vit, bait) : localMessage;
        if (stage == FishingView.Stage.RESULT && result != null && result.outcome == 4)
            message = "Улов отправлен на почту: в сумке нет места.";
        return new FishingView(stage, visible, canStart, status, vit, bait,
                result == null ? 0 : result.rewardItemId, result == null ? 0 : result.rewardCount,
                result == null ? 0 : result.outcome, FishingTiming.position(snapshot, server), FishingTiming.greenWidth(snapshot, server),
                Math.max(0, deadline - now()), message,
                snapshot == null ? 12012 : snapshot.rodItemId,
                snapshot == null ? 0 : snapshot.rodDurability,
                snapshot == null ? 0 : snapshot.rodMaxDurability,
                result != null && result.vitSaved, result != null && result.rodBroke);
    }

    /**
     * Status messages come first, then missing energy or bait in BITE or WAITING, then a per-stage
     * default.
     */
    private static String text(FishingView.Stage stage, int status, int vit, int bait) {
        if (status != 0) return switch (status) {
            case 3 -> "Недостаточно энергии.";
            case 4 -> "Нет радужных жуков. Их можно добыть у гоблинов.";
            case 5 -> "Освободите место в сумке.";
            case 1 -> "Подойдите к берегу сенота.";
            case 2 -> "Дождитесь свечения на воде.";
            case 7 -> "Рыбалка сейчас недоступна.";
            case 6 -> "Подсечка не принята. Попробуйте ещё раз до окончания времени.";
            case 8 -> "Не удалось сохранить результат. Обновите состояние.";
            case 9 -> "Другая попытка ещё не завершена.";
            default -> "Не удалось начать рыбалку.";
        };
        if ((stage == FishingView.Stage.BITE || stage == FishingView.Stage.WAITING) && vit == 0) return "Недостаточно энергии.";
        if ((stage == FishingView.Stage.BITE || stage == FishingView.Stage.WAITING) && bait == 0)
            return "Нет радужных жуков. Их можно добыть у гоблинов.";
        return switch (stage) {
            case LOADING, STARTING -> "Ожидание сервера…";
            case BITE -> "Нажмите на свечение.";
            case TIMING -> "Подсеките, когда стрелка в зелёной зоне!";
            case WAITING -> "Дождитесь свечения на воде.";
            case RESOLVING -> "Проверяем улов…";
            default -> "";
        };
    }

    /**
     * Returns every field to its initial value and publishes the change so listeners show a closed
     * panel.
     */
    @Override public void reset() {
        selected = null;
        approach = null;
        displayedResult = null;
        snapshot = null;
        acknowledgedResult = null;
        stage = FishingView.Stage.CLOSED;
        resolvingAttempt = null;
        resourcesDirty = closeRequested = awaiting = visible = false;
        resolvingClickAt = 0;
        statePollAge = requestAge = elapsedMs = 0;
        resolvingMode = 0;
        frozenAt = 0;
        localMessage = "";
        changed();
    }
    /**
     * The event carries no data; listeners read the current state through view().
     */
    private void changed() { bus.publish(new FishingChanged()); }
}
