/*
 * Declares map updates: open maps, actor lists, joins, leaves and appearance changes, plus join,
 * load and invite events. The title, car-speed and pet-display callbacks have empty defaults, so
 * those updates are ignored unless overridden.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.MapActor;

public interface MapUseCase {
    void onOpenMaps(int[] maps);

    void onMapInfo(int map, List<MapActor> actors);

    void onActorJoin(MapActor actor);

    void onActorLeave(String playerId);

    void onActorAppearance(String playerId, int roleId);

    /**
     * The title is dropped by this empty default.
     */
    default void onActorTitle(String playerId, int title) {
    }

    default void onActorCarSpeed(String playerId, int speed) {
    }

    default void onActorPetDisplay(String playerId, int petShowId, int wingLevel, int carId) {
    }

    /**
     * This four-argument form is the one an implementation must write. The five-argument default
     * below forwards here.
     */
    void onJoinMap(int map, int x, int y, int kills);

    void onMapLoaded(int map);

    void onMapInvite(int map, int first);

    /**
     * This default drops title and forwards the other four values. An implementation that needs
     * title must override it.
     */
    default void onJoinMap(int map, int x, int y, int kills, int title) {
        onJoinMap(map, x, y, kills);
    }
}
