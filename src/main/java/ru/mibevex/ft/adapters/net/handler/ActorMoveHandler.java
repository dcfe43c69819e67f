/*
 * Forwards an actor's id and its new x and y from a move message to the move use case without
 * change.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ActorMoveMessage;
import ru.mibevex.ft.boundary.domain.usecase.MoveUseCase;

public final class ActorMoveHandler {
    private final MoveUseCase useCase;

    public ActorMoveHandler(MoveUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(ActorMoveMessage message) {
        useCase.onActorMove(message.actorId, message.x, message.y);
    }
}
