/*
 * Passes the spirit list from a decoded message straight to the star-key use case, the same use
 * case type the other star-key and turntable handlers call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.StarSpiritListMessage;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;

/** Вход {@link StarSpiritListMessage} → {@link StarKeyUseCase#onSpirits}. */
public final class StarSpiritListHandler {

    private final StarKeyUseCase starKeys;

    public StarSpiritListHandler(StarKeyUseCase starKeys) {
        this.starKeys = starKeys;
    }

    public void handle(StarSpiritListMessage message) {
        // The list is handed over as received, so the use case sees the message's own list object.
        starKeys.onSpirits(message.spirits);
    }
}
