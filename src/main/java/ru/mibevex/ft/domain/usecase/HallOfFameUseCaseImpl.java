package ru.mibevex.ft.domain.usecase;

import ru.mibevex.ft.boundary.domain.usecase.HallOfFameUseCase;
import ru.mibevex.ft.boundary.net.HallOfFameGateway;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.event.HallOfFameOpened;

/**
 * Реализация {@link HallOfFameUseCase}: режим найма. {@code open()} только
 * сигналит UI (открыть зал), {@code hire} шлёт запрос найма на сервер.
 */
public final class HallOfFameUseCaseImpl implements HallOfFameUseCase {
    private final HallOfFameGateway gateway;
    private final EventBus bus;

    public HallOfFameUseCaseImpl(HallOfFameGateway gateway, EventBus bus) {
        this.gateway = gateway;
        this.bus = bus;
    }

    @Override
    public void open() {
        // Opening sends nothing to the server and only informs subscribers of HallOfFameOpened.
        bus.publish(new HallOfFameOpened());
    }

    @Override
    public void hire(int mageId) {
        if (mageId <= 0) return; // недопустимый id не отправляем
        // Any positive id is forwarded unchanged, with no further check here.
        gateway.sendHireRole(mageId);
    }
}
