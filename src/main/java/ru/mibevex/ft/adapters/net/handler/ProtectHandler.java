/*
 * Wraps round, count and time from a protection-info packet into one ProtectState value and hands
 * it to ProtectUseCase. Unlike most handlers here, the entry method is named onInfo.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ProtectInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.ProtectUseCase;
import ru.mibevex.ft.domain.entity.ProtectState;

// Состояние защиты: раунд, счётчик и время передаём в домен.
public final class ProtectHandler {

    private final ProtectUseCase protect;

    public ProtectHandler(ProtectUseCase protect) {
        this.protect = protect;
    }

    public void onInfo(ProtectInfoMessage m) {
        protect.onInfo(new ProtectState(m.round, m.count, m.time));
    }
}
