/*
 * Forwards the times, cooldown, question id, state and answer id fields of a dragon-info message
 * straight to the dragon use case, without building any domain object in between.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.DragonInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.DragonUseCase;

/** Translates dragon-info wire message into the domain DragonUseCase. */
public final class DragonInfoHandler {
    private final DragonUseCase dragon;

    public DragonInfoHandler(DragonUseCase dragon) {
        this.dragon = dragon;
    }

    public void handle(DragonInfoMessage message) {
        dragon.onInfo(message.lastTimes, message.cdTime,
                message.questionId, message.state, message.answerId);
    }
}
