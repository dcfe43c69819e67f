/*
 * Lists stations, attempts travel to a map id with a boolean result, and reports the current map
 * id.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.WorldMapStation;

/** Глобальная карта. */
public interface WorldMapUseCase {
    List<WorldMapStation> stations();

    boolean travel(int mapId);

    int currentMapId();
}
