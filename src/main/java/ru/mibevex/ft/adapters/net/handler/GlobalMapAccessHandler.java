package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.GlobalMapAccessMessage;
import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;

/** Translates the available-map list wire message into the domain travel model. */
public final class GlobalMapAccessHandler {
    private final GlobalMapUseCase globalMap;

    public GlobalMapAccessHandler(GlobalMapUseCase globalMap) {
        this.globalMap = globalMap;
    }

    public void handle(GlobalMapAccessMessage message) {
        // The maps, the west-country value and the departure locations are forwarded unchanged in
        // one call.
        globalMap.onAccess(message.maps, message.westCountry, message.departureLocations);
    }
}
