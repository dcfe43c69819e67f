/*
 * Forwards the current vit value and the buy-times count from a message to the player use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.VitMessage;
import ru.mibevex.ft.boundary.domain.usecase.PlayerUseCase;

/** Вход {@link VitMessage} → {@link PlayerUseCase#onVit}. */
public final class VitHandler {

    private final PlayerUseCase useCase;

    public VitHandler(PlayerUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(VitMessage message) {
        // Both numbers go through unchanged.
        useCase.onVit(message.vit, message.buyTimes);
    }
}
