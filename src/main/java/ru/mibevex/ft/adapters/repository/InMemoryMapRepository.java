/*
 * Holds in-memory state for the current map: its number, the player's own actor, the other actors
 * on it and the open map numbers. Actors keep insertion order and are matched by actorId with a
 * linear scan. The own actor is stored apart from that list, and find checks it first.
 * currentMapId is -1 until it is set.
 */
package ru.mibevex.ft.adapters.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.repository.MapRepository;
import ru.mibevex.ft.domain.entity.MapActor;

public final class InMemoryMapRepository implements MapRepository {
    private static final int NO_MAP = -1;

    private final List<MapActor> onMap = new ArrayList<MapActor>();
    private MapActor self;
    private int currentMapId = NO_MAP;
    private int[] openMaps = new int[0];

    @Override
    public int currentMapId() {
        return currentMapId;
    }

    @Override
    public void currentMapId(int mapId) {
        currentMapId = mapId;
    }

    @Override
    public MapActor self() {
        return self;
    }

    @Override
    public void self(MapActor actor) {
        self = actor;
    }

    @Override
    public List<MapActor> actorsOnMap() {
        return Collections.unmodifiableList(onMap);
    }

    @Override
    public MapActor find(String actorId) {
        // self takes precedence over a list entry with the same id, and addOrUpdate and
        // removeActor never change self.
        if (self != null && self.actorId().equals(actorId)) {
            return self;
        }
        int index = indexOf(actorId);
        return index < 0 ? null : onMap.get(index);
    }

    @Override
    public void replaceActorsOnMap(List<MapActor> actors) {
        onMap.clear();
        onMap.addAll(actors);
    }

    @Override
    public void addOrUpdate(MapActor actor) {
        // A known id keeps its position when replaced, and a new id is appended at the end.
        int index = indexOf(actor.actorId());
        if (index < 0) {
            onMap.add(actor);
        } else {
            onMap.set(index, actor);
        }
    }

    @Override
    public void removeActor(String actorId) {
        int index = indexOf(actorId);
        if (index >= 0) {
            onMap.remove(index);
        }
    }

    @Override
    public void clearActors() {
        onMap.clear();
    }

    @Override
    public void openMaps(int[] mapIds) {
        // Cloned so that later changes to the caller's array do not change which maps count as
        // open; null means no map is open.
        openMaps = mapIds == null ? new int[0] : mapIds.clone();
    }

    @Override
    public boolean isMapOpen(int mapId) {
        for (int openId : openMaps) {
            if (openId == mapId) {
                return true;
            }
        }
        return false;
    }

    private int indexOf(String actorId) {
        for (int i = 0; i < onMap.size(); i++) {
            if (onMap.get(i).actorId().equals(actorId)) {
                return i;
            }
        }
        return -1;
    }
}
