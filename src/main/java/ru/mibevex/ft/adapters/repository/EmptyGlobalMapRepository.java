/*
 * Provides a GlobalMapRepository that holds no maps, so both list methods return the shared
 * immutable empty list.
 */
package ru.mibevex.ft.adapters.repository;

import java.util.Collections;
import java.util.List;

import ru.mibevex.ft.boundary.repository.GlobalMapRepository;
import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.MapConfig;

/** Репозиторий без карт: все списки пусты, поиск по номеру ничего не находит. */
public final class EmptyGlobalMapRepository implements GlobalMapRepository {
    @Override
    public List<GlobalMap> globalMaps() {
        return Collections.emptyList();
    }

    @Override
    public GlobalMap globalMap(int objectId) {
        // Every objectId gets null rather than an exception.
        return null;
    }

    @Override
    public List<MapConfig> locationMaps() {
        return Collections.emptyList();
    }
}
