/*
 * Relays the VIP level award list from a decoded message to the VIP use case in one call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.VipAwardListMessage;
import ru.mibevex.ft.boundary.domain.usecase.VipUseCase;

/** Вход {@link VipAwardListMessage} → {@link VipUseCase#onAwardList}. */
public final class VipHandler {

    private final VipUseCase vip;

    public VipHandler(VipUseCase vip) {
        this.vip = vip;
    }

    public void handle(VipAwardListMessage message) {
        // Levels pass through unchanged.
        vip.onAwardList(message.levels);
    }
}
