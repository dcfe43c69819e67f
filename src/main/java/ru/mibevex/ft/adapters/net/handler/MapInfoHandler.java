/*
 * Converts every actor in a map-info message through MapActors and hands the resulting list, with
 * the map id, to the map use case. It then notifies the AFK use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActorInfoBean;
import ru.mibevex.ft.adapters.net.codec.MapInfoMessage;
import ru.mibevex.ft.boundary.domain.usecase.AfkUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MapUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MapActor;

public final class MapInfoHandler {

    private final MapUseCase useCase;
    private final AfkUseCase afk;
    private final GameDataRepository gameData;

    public MapInfoHandler(MapUseCase useCase, AfkUseCase afk, GameDataRepository gameData) {
        this.useCase = useCase;
        this.afk = afk;
        this.gameData = gameData;
    }

    public void handle(MapInfoMessage message) {
        List<MapActor> actors = new java.util.ArrayList<>(message.actors.size());
        for (ActorInfoBean actor : message.actors) {
            actors.add(MapActors.toDomain(actor, gameData));
        }
        useCase.onMapInfo(message.mapId, actors);
        // The AFK use case is told only after the map use case has the new actor list, and it
        // receives no arguments, only the signal that map info arrived.
        afk.onMapInfo();
    }
}
