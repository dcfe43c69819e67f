package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.FriendUpdateMessage;
import ru.mibevex.ft.boundary.domain.usecase.FriendUseCase;

public final class FriendUpdateHandler {
    private final FriendUseCase useCase;

    public FriendUpdateHandler(FriendUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(FriendUpdateMessage message) {
        // An update with no friend is dropped without notifying the use case, whatever its action.
        if (message.friend == null)
            return;
        useCase.onFriendUpdate(message.action, FriendListHandler.toDomain(message.friend));
    }
}
