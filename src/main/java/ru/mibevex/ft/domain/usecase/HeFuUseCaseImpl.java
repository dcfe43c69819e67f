/*
 * Holds the latest HeFu snapshot and publishes it only while the screen is open. open checks
 * expiry on the local clock before asking the gateway for info, onState turns the remaining
 * milliseconds into an absolute local deadline, and close stops further publishing.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.HeFuUseCase;
import ru.mibevex.ft.boundary.net.HeFuGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.HeFuState;
import ru.mibevex.ft.domain.entity.HeFuTierState;
import ru.mibevex.ft.domain.event.HeFuOpened;
import ru.mibevex.ft.domain.event.HeFuStateChanged;
import ru.mibevex.ft.domain.event.HeFuUnavailable;

public final class HeFuUseCaseImpl implements HeFuUseCase {
    private final HeFuGateway gateway;
    private final EventBus bus;
    private HeFuState state = new HeFuState();
    private boolean shown;

    public HeFuUseCaseImpl(HeFuGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    public HeFuState state() { return state; }

    public void onState(long msLeft, int total, List<HeFuTierState> tiers) {
        // The deadline is now plus msLeft; for example, msLeft 30000 at time 1000 gives 31000. The
        // snapshot is stored even when hidden, so open can check expiry.
        state = new HeFuState(now() + msLeft, total, tiers);
        if (!shown) return;
        // Zero or negative time left publishes HeFuUnavailable but leaves shown set.
        if (msLeft <= 0) bus.publish(new HeFuUnavailable());
        else bus.publish(new HeFuStateChanged(state));
    }

    public void open() {
        if (state.expired(now())) {
            bus.publish(new HeFuUnavailable());
            return;
        }
        shown = true;
        bus.publish(new HeFuOpened());
        gateway.sendHeFuInfo();
    }

    public void close() {
        shown = false;
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
