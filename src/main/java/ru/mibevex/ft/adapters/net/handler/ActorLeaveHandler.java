/*
 * Passes the id of an actor leaving the map straight to the map use case; no other field of the
 * message is read.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ActorLeaveMessage;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;

public final class ActorLeaveHandler {
    private final MapUseCase useCase;

    public ActorLeaveHandler(MapUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(ActorLeaveMessage message) {
        useCase.onActorLeave(message.actorId);
    }
}
