package ru.mibevex.ft.boundary.repository;

import java.util.List;

import ru.mibevex.ft.domain.entity.GlobalMap;
import ru.mibevex.ft.domain.entity.MapConfig;

/**
 * Доступ к глобальной карте и картам локаций.
 */
public interface GlobalMapRepository {

    /** Запись глобальной карты по id. */
    GlobalMap globalMap(int id);

    /** Все записи глобальной карты. */
    List<GlobalMap> globalMaps();

    /** Карты локаций. */
    List<MapConfig> locationMaps();
}
