/*
 * Runs one server-side event action at a time and keeps the local view of the event in step with
 * server snapshots. action checks a request against the latest snapshot, saves it to the pending
 * store, then sends it. The request is only forgotten after a matching result is cleared from the
 * store, so after a restart, timeout or lost link the same request id can be retried. onState and
 * onResult are the inbound callbacks, tick drives timeouts and 60-unit polling, and every change
 * publishes HalloweenChanged. configureStore must supply a non-null store and scope before busy()
 * allows any action.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Objects;
import java.util.UUID;
import java.util.function.LongSupplier;

import ru.mibevex.ft.boundary.domain.usecase.HalloweenUseCase;
import ru.mibevex.ft.boundary.net.HalloweenGateway;
import ru.mibevex.ft.boundary.platform.HalloweenPendingStore;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.HalloweenAction;
import ru.mibevex.ft.domain.entity.HalloweenResult;
import ru.mibevex.ft.domain.entity.HalloweenState;
import ru.mibevex.ft.domain.event.HalloweenChanged;
import ru.mibevex.ft.domain.event.HalloweenOpened;

public final class HalloweenUseCaseImpl implements HalloweenUseCase {
    /**
     * Measured in the same units as the delta passed to tick; both the action wait and the refresh
     * wait use it.
     */
    public static final float TIMEOUT = 20f;

    private final HalloweenGateway gateway;
    private final EventBus bus;
    private final LongSupplier clock;
    private HalloweenState state = HalloweenState.NONE;
    /**
     * The single outstanding action. While it is non-null busy() blocks new actions, and it is
     * mirrored in the store so it survives reloads.
     */
    private HalloweenAction pending;
    private HalloweenResult lastResult;
    /**
     * Local clock reading when the last snapshot arrived; serverNow measures elapsed time from
     * here.
     */
    private long receivedAt;
    private float elapsed;
    private float poll;
    private float refreshElapsed;
    /**
     * True only from a successful save until a result, a timeout or a failure. canRetry requires
     * it false, so no resend goes out while a reply may still arrive.
     */
    private boolean awaiting;
    private boolean refreshing;
    private boolean connected;
    private boolean activeBefore;
    private String actorId = "";
    private String scope;
    private HalloweenPendingStore store;
    private String storeFailure = "";
    private String message = "";

    public HalloweenUseCaseImpl(HalloweenGateway gateway, EventBus bus, LongSupplier clock) {
        this.gateway = gateway;
        this.bus = bus;
        this.clock = clock;
    }

    public HalloweenUseCaseImpl(HalloweenGateway gateway, EventBus bus) {
        this(gateway, bus, System::currentTimeMillis);
    }

    public HalloweenState state() { return state; }
    public HalloweenAction pending() { return pending; }
    public HalloweenResult lastResult() { return lastResult; }
    /**
     * Adds whole local seconds since receipt to the snapshot's server time, clamped at zero if the
     * clock moves back. For example, serverTime 1000, received at 5000 ms and now 7600 ms gives
     * 1000 + 2 = 1002, so state times are in seconds.
     */
    public long serverNow() { return state.serverTime + Math.max(0, (clock.getAsLong() - receivedAt) / 1000); }
    public boolean active() { return state.active && state.endsAt > serverNow(); }
    /**
     * True whenever a new action must not start: one is pending, a refresh is outstanding, the
     * link is down, there is no store or scope, or reading the store failed.
     */
    public boolean busy() { return pending != null || refreshing || !connected || store == null || scope == null || !storeFailure.isEmpty(); }
    public boolean canRetry() { return pending != null && !awaiting && connected && store != null && scope != null && storeFailure.isEmpty(); }

    public boolean needsRecovery() { return pending != null || !storeFailure.isEmpty(); }

    /**
     * A store failure hides any other message until configureStore clears it.
     */
    public String message() { return storeFailure.isEmpty() ? message : storeFailure; }

    public void open() {
        bus.publish(new HalloweenOpened());
        refresh();
    }

    public void close() {}

    /**
     * Skipped while offline. The refreshing flag blocks actions until onState arrives or tick
     * times it out, and a throwing gateway clears it at once.
     */
    public void refresh() {
        if (!connected) return;
        refreshing = true;
        refreshElapsed = 0;
        try {
            gateway.sendHalloweenState();
        } catch (RuntimeException ignored) {
            refreshing = false;
        }
        changed();
    }

    public boolean action(int mode, int target) {
        // Cheap session checks run first, then the per-mode checks against the current snapshot.
        // Each refusal returns false without changing any state.
        if (busy() || !active() || !HalloweenAction.validRunId(state.runId)) return false;
        if ((mode == 1 || mode == 2) && (target < 0 || target > 6)) return false;
        // The ready time is compared in server time, so a countdown that reaches zero enables the
        // action without a new snapshot.
        if (mode == 1 && (state.freeCandy <= 0 || state.freeReadyAt > serverNow())) return false;
        if (mode == 2 && (state.paidCandy <= 0 || state.paidGold < 0)) return false;
        if (mode == 3) {
            HalloweenState.Pack pack = state.pack(target);
            if (pack == null || !pack.available || state.purchasedToday) return false;
        } else if (mode == 4) {
            HalloweenState.Offer offer = state.offer(target);
            if (offer == null || offer.remaining == 0 || offer.candy > state.candy || offer.apples > state.apples) return false;
        } else if (mode != 1 && mode != 2) return false;
        // Every new action gets a fresh random id. retry resends this same object, so the id stays
        // stable across resends.
        pending = new HalloweenAction(UUID.randomUUID().toString(), mode, target, state.runId);
        return send();
    }

    /**
     * Saves before sending, so a request that leaves the client is always on record. If the save
     * fails, nothing is sent and pending stays set, so the user can only retry it.
     */
    private boolean send() {
        try { store.save(scope, pending); }
        catch (RuntimeException failure) {
            awaiting = false;
            message = "Не удалось сохранить запрос. Новая отправка не выполнена. Повторите тот же запрос.";
            changed();
            return false;
        }
        awaiting = true;
        elapsed = 0;
        message = "Ожидание ответа сервера…";
        // A throwing gateway still returns true: the request may have gone out, so it is marked
        // uncertain rather than dropped.
        try { gateway.sendHalloweenAction(pending); } catch (RuntimeException ignored) { uncertain(); }
        changed();
        return true;
    }

    /**
     * Keeps pending set. That keeps busy() true and makes canRetry() true once connected.
     */
    private void uncertain() {
        awaiting = false;
        message = "Результат пока неизвестен. «Повторить запрос» проверит ту же операцию.";
    }

    public boolean retry() { return canRetry() && send(); }

    /**
     * Replaces the snapshot wholesale and treats its arrival as proof of connection. activeBefore
     * is re-synced so tick does not publish a second change for the same flip.
     */
    public void onState(HalloweenState snapshot) {
        state = snapshot;
        receivedAt = clock.getAsLong();
        refreshing = false;
        connected = true;
        activeBefore = active();
        changed();
    }

    public void onResult(HalloweenResult result) {
        // Results for other or already-settled requests are ignored.
        if (pending == null || !pending.requestId.equals(result.requestId)) {
            return;
        }
        if (pending.mode != result.mode) return;
        // Successful door and purchase results carry the resulting target (1..6) instead of the requested one.
        boolean redemption = result.status == 0 && (pending.mode == 1 || pending.mode == 2);
        // For example, a pending mode 2 request with target 0 accepts a status-0 result with
        // target 4, while a non-zero status must echo target 0.
        if (redemption ? result.target < 1 || result.target > 6 : pending.target != result.target) return;
        awaiting = false;
        // Statuses 8 and 2 leave the request pending for a retry with the same id.
        if (result.status == 8 || result.status == 2) {
            uncertain();
            if (!result.message.isEmpty()) message = result.message + " Повторите тот же запрос.";
            changed();
            return;
        }
        // The store is cleared before pending is. If clearing fails, pending stays, so memory and
        // store still agree.
        try { store.save(scope, null); }
        catch (RuntimeException failure) {
            uncertain();
            changed();
            return;
        }
        pending = null;
        lastResult = result;
        message = result.message;
        if (message.isEmpty()) {
            message = result.status == 0 ? "Получено." : "Операция отклонена.";
        }
        // Asks for a fresh snapshot so counters reflect the completed action.
        refresh();
        changed();
    }

    public void tick(float delta) {
        float safeDelta = Math.max(0, delta);
        // Polling counts only while connected. It does not set refreshing, so a poll never blocks
        // actions.
        if (connected && (poll += safeDelta) >= 60f) {
            poll = 0;
            try { gateway.sendHalloweenState(); } catch (RuntimeException ignored) {}
        }
        if (awaiting && (elapsed += safeDelta) >= TIMEOUT) {
            uncertain();
            changed();
        }
        if (refreshing && (refreshElapsed += safeDelta) >= TIMEOUT) {
            refreshing = false;
            // Does not overwrite the uncertain-request message while an action is pending.
            if (pending == null) message = "Состояние не получено. Обновите окно.";
            changed();
        }
        // active() depends on the clock and can flip with no message from the server, so the edge
        // is detected here.
        boolean currentlyActive = active();
        if (currentlyActive != activeBefore) {
            activeBefore = currentlyActive;
            changed();
        }
    }

    public void disconnected() {
        connected = false;
        refreshing = false;
        // The request stays pending; only its outcome becomes unknown.
        if (pending != null) uncertain();
        changed();
    }

    public void connected() {
        if (connected) return;
        connected = true;
        refresh();
    }

    /**
     * Switching actor resets the session, including scope, so configureStore must run again before
     * actions are possible.
     */
    public void selectActor(String actor) {
        if (actor.equals(actorId)) return;
        resetSession();
        actorId = actor;
    }

    public void configureStore(HalloweenPendingStore newStore, String newScope) {
        // Same store and scope is a no-op, so a live pending request is not discarded.
        if (store == newStore && Objects.equals(scope, newScope)) {
            return;
        }
        store = newStore;
        scope = newScope;
        pending = null;
        awaiting = false;
        storeFailure = "";
        message = "";
        if (store != null && scope != null) {
            try {
                pending = store.load(scope);
                // A reloaded request is marked uncertain, so the user must retry it rather than
                // start a new one.
                if (pending != null) uncertain();
            } catch (RuntimeException failure) {
                storeFailure = "Не удалось прочитать сохранённый запрос. Покупки заблокированы до восстановления данных.";
                message = storeFailure;
            }
        }
        changed();
    }

    /**
     * Keeps the store but clears scope, so busy() stays true until configureStore is called.
     */
    public void resetSession() {
        state = HalloweenState.NONE;
        pending = null;
        lastResult = null;
        awaiting = false;
        refreshing = false;
        connected = false;
        activeBefore = false;
        poll = 0;
        actorId = "";
        scope = null;
        storeFailure = "";
        message = "";
        changed();
    }

    private void changed() { bus.publish(new HalloweenChanged()); }
}
