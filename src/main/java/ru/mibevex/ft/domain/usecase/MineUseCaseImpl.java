/*
 * Forwards mine requests to the server and publishes both the opening of the mine form and each
 * dig result on the event bus, keeping no state of its own.
 */
package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.MineUseCase;
import ru.mibevex.ft.boundary.net.MineGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.MineResult;
import ru.mibevex.ft.domain.event.MineDug;
import ru.mibevex.ft.domain.event.MineOpened;

public final class MineUseCaseImpl implements MineUseCase {
    private final MineGateway gateway;
    private final EventBus bus;

    public MineUseCaseImpl(MineGateway gateway, EventBus bus) { this.gateway = gateway; this.bus = bus; }

    /** Подойти к шахте: открыть форму выбора действия. */
    @Override public void open() { bus.publish(new MineOpened()); }

    /** Сделать выбранное действие (mode 0..2). */
    @Override public void mine(int mode) {
        // Out-of-range modes are dropped without a request.
        if (mode < 0 || mode >= 3) return;
        gateway.sendMineCrystal(mode);
    }

    @Override public void onResult(MineResult result) {
        // A null result is ignored rather than published.
        if (result == null) return;
        bus.publish(new MineDug(result));
    }
}
