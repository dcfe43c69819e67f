/*
 * Builds the world-map station list from static map points, marking each station as open or
 * current through the map repository, and sends a join request only for open maps.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.domain.usecase.WorldMapUseCase;
import ru.mibevex.ft.boundary.net.MapGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.domain.entity.WorldMapPoint;
import ru.mibevex.ft.domain.entity.WorldMapStation;

public final class WorldMapUseCaseImpl implements WorldMapUseCase {

    private final GameDataRepository gameData;

    private final MapRepository maps;

    private final MapGateway gateway;

    public WorldMapUseCaseImpl(GameDataRepository gameData, MapRepository maps,
                               MapGateway gateway) {
        this.gameData = gameData;
        this.maps = maps;
        this.gateway = gateway;
    }

    @Override
    public List<WorldMapStation> stations() {
        List<WorldMapPoint> points = gameData.worldMapPoints();
        int currentMapId = maps.currentMapId();
        // Creates one station per point, in game-data order; isMapOpen is queried per point, so
        // the flags reflect the repository at the moment of the call.
        List<WorldMapStation> stations = new ArrayList<>(points.size());
        for (WorldMapPoint point : points) {
            stations.add(new WorldMapStation(point, maps.isMapOpen(point.mapId()),
                    point.mapId() == currentMapId));
        }
        return stations;
    }

    @Override
    public boolean travel(int mapId) {
        // Closed maps return false without sending anything. A true result means only that the
        // request was sent, not that the move took place.
        if (!maps.isMapOpen(mapId)) {
            return false;
        }
        gateway.sendTestJoinMap(mapId);
        return true;
    }

    @Override
    public int currentMapId() {
        return maps.currentMapId();
    }
}
