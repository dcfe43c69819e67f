/*
 * Tracks a tavern penalty countdown and a gold payment that shortens it; each payment is saved to
 * a pending store before it is sent, so an unconfirmed payment can be reloaded and retried with
 * the same id. onState supplies the state. tick counts it down while the channel is connected and
 * the state is fresh. onResult accepts only results matching the outstanding request id and hours.
 * Connecting and failure events mark the channel disconnected, and MapEntered restores it. Each
 * visible change publishes TavernPenaltyChanged.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.Objects;
import java.util.UUID;

import ru.mibevex.ft.boundary.domain.usecase.TavernPenaltyUseCase;
import ru.mibevex.ft.boundary.net.TavernPenaltyGateway;
import ru.mibevex.ft.boundary.platform.TavernPenaltyPendingStore;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.TavernPenaltyPayment;
import ru.mibevex.ft.domain.entity.TavernPenaltyState;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapEntered;
import ru.mibevex.ft.domain.event.TavernPenaltyChanged;

public final class TavernPenaltyUseCaseImpl implements TavernPenaltyUseCase {
    /**
     * Seconds to wait for a result; tick subtracts delta from it, and remaining drops by
     * delta*1000 ms.
     */
    public static final float TIMEOUT = 8f;
    private final TavernPenaltyGateway gateway;
    private final EventBus bus;
    private TavernPenaltyState state;
    /**
     * fresh means a valid state arrived since the last reset or disconnect; pending means a sent
     * payment awaits its result.
     */
    private boolean fresh, pending, channelConnected;
    /**
     * A non-empty storeFailure blocks canPay until configureStore resets it.
     */
    private String message = "", scope, storeFailure = "";
    private double remaining;
    private float wait;
    private TavernPenaltyPendingStore store;
    private TavernPenaltyPayment request;

    public TavernPenaltyUseCaseImpl(TavernPenaltyGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
        bus.subscribe(GameServerConnecting.class, e -> disconnected());
        bus.subscribe(ConnectionFailed.class, e -> disconnected());
        bus.subscribe(MapEntered.class, e -> {
            if (!channelConnected)
                connectionRestored();
        });
    }

    @Override
    public TavernPenaltyState state() {
        return state;
    }

    @Override
    public long remainingMs() {
        // Rounds up, so 0.2 ms left reads as 1 and active() stays true until remaining reaches
        // zero.
        return (long) Math.ceil(Math.max(0, remaining));
    }

    @Override
    public boolean active() {
        return state != null && remainingMs() > 0;
    }

    @Override
    public boolean connected() {
        return channelConnected;
    }

    @Override
    public boolean pending() {
        return pending;
    }

    @Override
    public boolean retryable() {
        // A retry needs a kept request that is not in flight, plus a store and a scope; scope is
        // nulled when loading fails.
        return request != null && !pending && connected() && store != null && scope != null;
    }

    @Override
    public TavernPenaltyPayment request() {
        return request;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public long cost(int hours) {
        return state == null ? 0 : state.cost(hours);
    }

    @Override
    public boolean canPay(int hours) {
        // Zero hours always passes the hour check; otherwise hours may not exceed whole remaining
        // hours, e.g. 7,500,000 ms allows 2, so 3 is refused. active() guarantees state is
        // non-null before state.gold is read.
        return connected() && fresh && active() && request == null && !pending && store != null && scope != null
                && storeFailure.isEmpty()
                && hours >= 0 && (hours == 0 || hours <= remainingMs() / 3_600_000L) && cost(hours) <= state.gold;
    }

    @Override
    public boolean pay(int hours) {
        if (!canPay(hours))
            return false;
        // A new random id per payment; retry reuses it through send.
        request = new TavernPenaltyPayment(hours, UUID.randomUUID().toString());
        return send();
    }

    /**
     * The request is stored before the network call. A failed save keeps the request for retry and
     * returns false; a failed send still returns true and shows the recovery text.
     */
    private boolean send() {
        try {
            store.save(scope, request);
        } catch (RuntimeException e) {
            pending = false;
            message = "Не удалось сохранить операцию. Нажмите «Повторить запрос».";
            changed();
            return false;
        }
        pending = true;
        wait = TIMEOUT;
        message = "Ожидание подтверждения оплаты…";
        changed();
        try {
            gateway.payTavernPenalty(request.hours, request.requestId);
        } catch (RuntimeException e) {
            pending = false;
            message = recoveryText();
            changed();
        }
        return true;
    }

    @Override
    public boolean retry() {
        return retryable() && send();
    }

    @Override
    public void refresh() {
        if (channelConnected && active()) {
            try {
                gateway.requestTavernPenalty();
            } catch (RuntimeException e) {
                disconnected();
            }
        }
    }

    @Override
    public void configureStore(TavernPenaltyPendingStore value, String newScope) {
        // The same store instance with an equal scope keeps all current state.
        if (store == value && Objects.equals(scope, newScope))
            return;
        store = value;
        scope = newScope;
        request = null;
        pending = false;
        state = null;
        channelConnected = false;
        remaining = 0;
        fresh = false;
        message = "";
        storeFailure = "";
        // A loaded request restores the recovery message; a read failure nulls scope, which blocks
        // both pay and retry.
        if (store != null && scope != null && !scope.isEmpty())
            try {
                request = store.load(scope);
                if (request != null)
                    message = recoveryText();
            } catch (RuntimeException e) {
                storeFailure = "Не удалось прочитать сохранённую оплату. Новая оплата заблокирована.";
                message = storeFailure;
                scope = null;
            }
        changed();
    }

    @Override
    public void onState(TavernPenaltyState value) {
        // Invalid states are ignored; an accepted one restarts the countdown and marks it fresh.
        if (value == null || !value.valid())
            return;
        state = value;
        remaining = value.remainingMs;
        fresh = true;
        changed();
    }

    @Override
    public void onResult(int status, String uuid, int hours, long chargedGold, TavernPenaltyState value) {
        if (request == null || !request.requestId.equals(uuid) || request.hours != hours || value == null
                || !value.valid() || status < 0 || status > 6 || chargedGold < 0)
            return;
        pending = false;
        // Status 6 keeps the request so it can be retried after the fight.
        if (status == 6) {
            message = "Оплата недоступна во время боя. Повторите этот запрос после боя.";
            onState(value);
            return;
        }
        // Statuses 4 and 5 leave the payment unconfirmed and kept.
        if (status == 4 || status == 5) {
            String saved = recoveryText();
            message = status == 5
                    ? "Номер оплаты уже использован для другой операции. "
                    + saved : saved;
            changed();
            return;
        }
        // Statuses 0 to 3 are final: the stored copy is cleared first, and if that fails the
        // request is kept as well.
        try {
            store.save(scope, null);
        } catch (RuntimeException e) {
            message = recoveryText();
            changed();
            return;
        }
        request = null;
        message = status == 0 ? "Оплата подтверждена. Списано " + chargedGold + " золота."
                : status == 1 ? "Некорректное количество часов. Обновите состояние."
                : status == 2 ? "Наказание уже завершено."
                : "Недостаточно золота.";
        onState(value);
    }

    @Override
    public void connectionRestored() {
        // If no fresh state arrived, the old state is dropped, so active() stays false until
        // onState runs.
        if (channelConnected)
            return;
        channelConnected = true;
        if (!fresh) {
            state = null;
            remaining = 0;
        }
        changed();
    }

    /**
     * An in-flight payment stops waiting but is kept for retry.
     */
    @Override
    public void disconnected() {
        channelConnected = false;
        fresh = false;
        pending = false;
        if (request != null)
            message = recoveryText();
        changed();
    }

    @Override
    public void tick(float delta) {
        // Also skips NaN
        if (!(delta > 0) || Float.isInfinite(delta))
            return;
        // Publishes only when the whole-second count changes or active flips, e.g. going from
        // 5,400 to 4,900 ms changes 5 to 4.
        long previous = remainingMs() / 1_000L;
        boolean wasActive = active();
        if (connected() && fresh)
            remaining = Math.max(0, remaining - delta * 1_000.0);
        // The timeout counts down only while a payment is pending.
        if (pending && (wait -= delta) <= 0) {
            pending = false;
            message = recoveryText();
            changed();
        }
        if (previous != remainingMs() / 1_000L || wasActive != active())
            changed();
    }

    private static String recoveryText() {
        return "Результат оплаты не подтверждён. «Повторить запрос» проверит прежнюю оплату с тем же номером.";
    }

    private void changed() {
        bus.publish(new TavernPenaltyChanged());
    }
}
