/*
 * Sends a settlement request for a map and waits up to 8 seconds of ticked time for the answer. It
 * publishes SettlementResult with the server's reply, or with result -1 on timeout. remaining > 0
 * is the only pending flag; server connect, connection failure and map load zero it without
 * publishing.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.SettlementUseCase;
import ru.mibevex.ft.boundary.net.SettlementGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.ConnectionFailed;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.MapLoadRequested;
import ru.mibevex.ft.domain.event.SettlementResult;
import ru.mibevex.ft.domain.service.NamaiElder;

public final class SettlementUseCaseImpl implements SettlementUseCase {
    /** Время ожидания ответа на расчёт по клиентским часам, в секундах. */
    private static final float WAIT_SECONDS = 8;
    private final SettlementGateway gateway;
    private final EventBus bus;
    private float remaining;
    private int requestedMapId;

    public SettlementUseCaseImpl(SettlementGateway gateway, EventBus bus) {
        this.gateway = gateway; this.bus = bus;
        bus.subscribe(GameServerConnecting.class, e -> remaining = 0);
        bus.subscribe(ConnectionFailed.class, e -> remaining = 0);
        bus.subscribe(MapLoadRequested.class, e -> remaining = 0);
    }

    @Override public boolean pending() { return remaining > 0; }

    @Override public void settle(int mapId) {
        // Allows one request at a time, and only for maps that NamaiElder.hasElder accepts.
        if (pending() || !NamaiElder.hasElder(mapId)) return;
        remaining = WAIT_SECONDS; requestedMapId = mapId;
        gateway.sendSettlement(mapId);
    }

    @Override public void onResult(int result, int replyMapId, long silver) {
        // Успешный ответ для другой карты не должен погасить текущий ожидаемый расчёт.
        if (!pending() || result == 0 && replyMapId != requestedMapId) return;
        remaining = 0;
        bus.publish(new SettlementResult(result, replyMapId, silver));
    }

    @Override public void tick(float seconds) {
        // Нулевые, отрицательные и бесконечные шаги времени не учитываются.
        if (!pending() || seconds <= 0 || Float.isInfinite(seconds)) return;
        remaining -= seconds;
        // Publishes once: after crossing zero, pending() is false and later ticks return early.
        // For example, 8 → 5 → 0.5 → -2.5 publishes on the last step.
        if (!pending()) bus.publish(new SettlementResult(-1, 0, 0));
    }
}
