package ru.mibevex.ft.boundary.domain.usecase;

import ru.mibevex.ft.domain.entity.GlobalZone;
import ru.mibevex.ft.domain.entity.RoadSign;

/**
 * 世界地图：请求访问 / 开放状态 / 旅行。
 */
public interface GlobalMapUseCase {

    /** Whether a zone can be opened: open and not tied to the western country. */
    default boolean canOpenZone(GlobalZone zone) {
        // Both conditions must hold. A zone with a nonzero requiredWestCountry stays closed even
        // when open() is true.
        return zone.open() && zone.requiredWestCountry() == 0;
    }

    default boolean canDepartTo(int mapId) { return false; }

    default boolean isWesternCountryOpen() { return false; }

    /**
     * The onAccess overloads chain downward. Three arguments drop departureLocations, two drop
     * westCountry, and both end at the abstract onAccess(int[]).
     */
    default void onAccess(int[] mapIds, int westCountry, int[] departureLocations) { onAccess(mapIds, westCountry); }

    default void onAccess(int[] mapIds, int westCountry) { onAccess(mapIds); }

    default boolean sailNpcVisible() { return false; }
    boolean canoeNpcVisible();

    default RoadSign availableSign(RoadSign sign) { return sign; }

    /** Travels from a road sign. */
    void travelFromSign(RoadSign sign);
    void beginDeparture();
    void departAt(int targetMapId);
    void cancelDeparture();
    boolean departing();

    /** 请求访问。 */
    void requestAccess();

    void tick(float deltaSeconds);

    /** 收包：开放的地图。 */
    void onAccess(int[] mapIds);

    boolean isOpen(int mapId);

    /** 旅行到 {@code mapId}。 */
    void travel(int mapId);

    /** 旅行的收包。 */
    void onTravelResult(int result, int mapId);
}
