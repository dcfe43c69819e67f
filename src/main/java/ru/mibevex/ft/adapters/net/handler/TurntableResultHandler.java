/*
 * Forwards the awards from a turntable spin result to the star-key use case's spin callback,
 * leaving the data untouched.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TurntableResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;

/** Вход {@link TurntableResultMessage} → {@link StarKeyUseCase#onSpin}. */
public final class TurntableResultHandler {

    private final StarKeyUseCase starKeys;

    public TurntableResultHandler(StarKeyUseCase starKeys) {
        this.starKeys = starKeys;
    }

    public void handle(TurntableResultMessage message) {
        // The awards object is passed as received.
        starKeys.onSpin(message.awards);
    }
}
