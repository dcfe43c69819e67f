/*
 * Turns the road signs of each location's map into a list of routes inside one zone, one route per
 * unordered pair of locations that a sign links. Sign destinations outside the zone and signs
 * pointing back to the same map are ignored.
 */
package ru.mibevex.ft.adapters.ui.module.worldmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

import ru.mibevex.ft.domain.entity.MapConfig;
import ru.mibevex.ft.domain.entity.RoadSign;
import ru.mibevex.ft.domain.entity.ZoneLocation;

/** Строит маршруты между локациями зоны по дорожным указателям их карт. */
final class ZoneRoutes {

    private ZoneRoutes() { }

    static final class Route {
        final ZoneLocation from;
        final ZoneLocation to;

        Route(ZoneLocation from, ZoneLocation to) {
            this.from = from;
            this.to = to;
        }
    }

    /** Каждая пара локаций даёт один маршрут, в порядке первого обнаружения. */
    static List<Route> build(List<ZoneLocation> locations, IntFunction<MapConfig> maps) {
        // When two locations share a map id, the later one wins as the destination.
        Map<Integer, ZoneLocation> byMap = new HashMap<>();
        for (ZoneLocation location : locations) {
            byMap.put(location.mapId(), location);
        }
        Set<Long> seen = new HashSet<>();
        List<Route> routes = new ArrayList<>();
        for (ZoneLocation from : locations) {
            MapConfig map = maps.apply(from.mapId());
            // Locations whose map config cannot be found add no routes.
            if (map == null) {
                continue;
            }
            for (RoadSign sign : map.signs()) {
                for (int destinationMap : sign.destinations()) {
                    ZoneLocation to = byMap.get(destinationMap);
                    if (to == null || destinationMap == from.mapId()) {
                        continue;
                    }
                    // Unordered pair key: ids 7 and 3 give (3<<32)|7 in either direction, so A→B
                    // and B→A count once. The mask stops a negative max id from filling the high
                    // bits.
                    long key = ((long) Math.min(from.mapId(), destinationMap) << 32)
                            | (Math.max(from.mapId(), destinationMap) & 0xffffffffL);
                    if (seen.add(key)) {
                        // The route keeps the direction of the first sign found for that pair.
                        routes.add(new Route(from, to));
                    }
                }
            }
        }
        return routes;
    }
}
