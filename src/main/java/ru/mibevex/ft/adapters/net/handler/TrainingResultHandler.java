/*
 * Relays a training result to the party use case: the role id and the three add values carried by
 * the message, in one call.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.TrainingResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.PartyUseCase;

/** Вход {@link TrainingResultMessage}: распаковка пакета в {@link PartyUseCase#onTrainingResult}. */
public final class TrainingResultHandler {

    private final PartyUseCase party;

    public TrainingResultHandler(PartyUseCase party) {
        this.party = party;
    }

    public void handle(TrainingResultMessage message) {
        // Values are passed in the order onTrainingResult expects.
        party.onTrainingResult(message.roleId, message.addInt, message.addDex, message.addMnd);
    }
}
