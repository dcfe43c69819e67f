/*
 * Passes the person states from a turntable message to the star-key use case, which also receives
 * spin results from the turntable result handler.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TurntablePersonsMessage;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;

/** Вход {@link TurntablePersonsMessage} → {@link StarKeyUseCase#onPersons}. */
public final class TurntablePersonsHandler {

    private final StarKeyUseCase starKeys;

    public TurntablePersonsHandler(StarKeyUseCase starKeys) {
        this.starKeys = starKeys;
    }

    public void handle(TurntablePersonsMessage message) {
        starKeys.onPersons(message.states);
    }
}
