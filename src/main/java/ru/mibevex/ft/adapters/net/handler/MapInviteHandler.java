/*
 * Forwards a map invite, with its map id and first flag, to the map use case without change.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MapInviteMessage;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;

public final class MapInviteHandler {

    private final MapUseCase useCase;

    public MapInviteHandler(MapUseCase useCase) {
        this.useCase = useCase;
    }

    public void handle(MapInviteMessage message) {
        useCase.onMapInvite(message.mapId, message.first);
    }
}
