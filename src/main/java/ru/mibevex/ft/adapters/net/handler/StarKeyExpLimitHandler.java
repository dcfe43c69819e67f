/*
 * Forwards the limit value from a decoded expiry-limit message to the star-key use case, keeping
 * no state of its own between calls.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.StarKeyExpLimitMessage;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;

/** Вход {@link StarKeyExpLimitMessage} → {@link StarKeyUseCase#onExpLimit}. */
public final class StarKeyExpLimitHandler {

    private final StarKeyUseCase starKeys;

    public StarKeyExpLimitHandler(StarKeyUseCase starKeys) {
        this.starKeys = starKeys;
    }

    public void handle(StarKeyExpLimitMessage message) {
        // Only message.max is passed; what the limit means is left to the use case.
        starKeys.onExpLimit(message.max);
    }
}
