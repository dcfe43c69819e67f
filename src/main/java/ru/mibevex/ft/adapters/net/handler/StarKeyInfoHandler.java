/*
 * Unpacks a star-key info message into five separate arguments and hands them to the star-key use
 * case in a single call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.StarKeyInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.StarKeyUseCase;

/** Вход {@link StarKeyInfoMessage} → {@link StarKeyUseCase#onInfo}. */
public final class StarKeyInfoHandler {

    private final StarKeyUseCase starKeys;

    public StarKeyInfoHandler(StarKeyUseCase starKeys) {
        this.starKeys = starKeys;
    }

    public void handle(StarKeyInfoMessage message) {
        // Argument order must match onInfo: chips, bag number, key bag, roles, turn bag; values
        // are passed as decoded, with no copying here.
        starKeys.onInfo(message.chips, message.bagNum, message.keyBag, message.roles, message.turnBag);
    }
}
