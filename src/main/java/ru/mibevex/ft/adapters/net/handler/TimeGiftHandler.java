/*
 * Passes the gift id and delay from a timed-gift message to the online-gift use case in a single
 * call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TimeGiftMessage;
import ru.mibevex.ft.boundary.domain.usecase.OnlineGiftUseCase;

/** Вход {@link TimeGiftMessage} → {@link OnlineGiftUseCase#onUpdate}. */
public final class TimeGiftHandler {

    private final OnlineGiftUseCase gifts;

    public TimeGiftHandler(OnlineGiftUseCase gifts) {
        this.gifts = gifts;
    }

    public void handle(TimeGiftMessage message) {
        // Both values go through unchanged.
        gifts.onUpdate(message.giftId, message.delayMs);
    }
}
