/*
 * Holds the last daily-sign state the server sent, starting as unknown. open publishes that state
 * without any request. claim sends a request only while the state reports a claimable row. onState
 * replaces the state and publishes the change.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.boundary.net.DailySignGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.DailySignState;
import ru.mibevex.ft.domain.event.DailySignChanged;
import ru.mibevex.ft.domain.event.DailySignOpened;

/**
 * Owns the local daily-sign reply model.
 *
 * @see DailySignUseCase
 */
public final class DailySignUseCaseImpl implements DailySignUseCase {

    private final DailySignGateway gateway;
    private final EventBus bus;
    private DailySignState state = DailySignState.unknown();

    public DailySignUseCaseImpl(DailySignGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        bus.publish(new DailySignOpened(state));
    }

    @Override
    public void claim() {
        // A negative row means nothing can be claimed. The state is not changed here; it waits for
        // the server's reply through onState.
        if (state.claimableRow() < 0) {
            return;
        }
        gateway.sendClaimSign();
    }

    @Override
    public void onState(DailySignState next) {
        // A null reply is ignored and the old state kept.
        if (next == null) {
            return;
        }
        state = next;
        bus.publish(new DailySignChanged(state));
    }

    @Override
    public DailySignState state() {
        return state;
    }
}
