package ru.mibevex.ft.boundary.repository;

import java.util.List;

import ru.mibevex.ft.domain.entity.MapActor;

/**
 * Состояние текущей карты/сцены: свой актор, список чужих, список открытых карт, id текущей карты.
 */
public interface MapRepository {

    boolean isMapOpen(int mapId);

    /** Отметить карты как открытые. */
    void openMaps(int[] mapIds);

    // ================= свой актор / чужие =================

    int currentMapId();

    /**
     * Setter overload of currentMapId(); pairs with the getter above.
     */
    void currentMapId(int mapId);

    MapActor self();

    void self(MapActor actor);

    /** Чужие акторы на карте. */
    List<MapActor> actorsOnMap();

    /** Заменить весь список чужих. */
    void replaceActorsOnMap(List<MapActor> actors);

    void clearActors();

    /** Find actor on the current map by id. */
    MapActor find(String actorId);

    /**
     * find and removeActor match by actor id, so an id should identify one actor on the map.
     */
    void addOrUpdate(MapActor actor);

    void removeActor(String actorId);
}
