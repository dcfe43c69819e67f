/*
 * Turns the joining actor in the message into a domain actor through MapActors, which also reads
 * game data. The result is reported to the map use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ActorJoinMessage;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;

public final class ActorJoinHandler {
    private final MapUseCase useCase;
    private final GameDataRepository gameData;

    public ActorJoinHandler(MapUseCase useCase, GameDataRepository gameData) {
        this.useCase = useCase;
        this.gameData = gameData;
    }

    public void handle(ActorJoinMessage message) {
        useCase.onActorJoin(MapActors.toDomain(message.actor, gameData));
    }
}
