package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.HalloweenResultMessage;
import ru.mibevex.ft.adapters.net.codec.HalloweenStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.HalloweenUseCase;

/**
 * Диспетчер хэллоуин-событий: передаёт состояние и результат из wire-бинов в
 * {@link HalloweenUseCase}. Один метод на входящий пакет.
 */
public final class HalloweenHandlers {

    private final HalloweenUseCase halloween;

    public HalloweenHandlers(HalloweenUseCase halloween) {
        this.halloween = halloween;
    }

    public void onState(HalloweenStateMessage m) {
        // The state value reaches the use case without conversion.
        halloween.onState(m.state);
    }

    public void onResult(HalloweenResultMessage m) {
        // The result value reaches the use case without conversion.
        halloween.onResult(m.result);
    }
}
