/*
 * Copies the six fields of a dark-world-state message, in constructor order, into a new
 * DarkWorldStatus and reports it to the dark-world-status use case. The message is not checked or
 * converted in any way on the way through.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.DarkWorldStateMessage;
import ru.mibevex.ft.boundary.domain.usecase.DarkWorldStatusUseCase;
import ru.mibevex.ft.domain.entity.DarkWorldStatus;

/** Translates the dark-world-status wire message into the domain window model. */
public final class DarkWorldStateHandler {
    private final DarkWorldStatusUseCase window;

    public DarkWorldStateHandler(DarkWorldStatusUseCase window) {
        this.window = window;
    }

    public void handle(DarkWorldStateMessage message) {
        window.onStatus(new DarkWorldStatus(
                message.cat, message.level, message.pointsToNext,
                message.bonus, message.freeMinutesLeft, message.darkOnline));
    }
}
