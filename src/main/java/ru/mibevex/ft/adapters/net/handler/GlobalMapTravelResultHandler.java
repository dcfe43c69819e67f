/*
 * Forwards the status and target map id of a travel-result message to the global-map use case,
 * which also receives the map access list through the separate access handler.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.GlobalMapTravelResultMessage;
import ru.mibevex.ft.boundary.domain.usecase.GlobalMapUseCase;

/** Translates the travel-result wire message into the domain travel model. */
public final class GlobalMapTravelResultHandler {
    private final GlobalMapUseCase globalMap;

    public GlobalMapTravelResultHandler(GlobalMapUseCase globalMap) {
        this.globalMap = globalMap;
    }

    public void handle(GlobalMapTravelResultMessage message) {
        globalMap.onTravelResult(message.status, message.targetMapId);
    }
}
