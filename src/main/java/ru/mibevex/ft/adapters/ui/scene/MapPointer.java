package ru.mibevex.ft.adapters.ui.scene;

/**
 * Converts pointer world coordinates into map coordinates, undoing the location scale; the Y axis is
 * flipped against the map height.
 */
final class MapPointer {

    private MapPointer() {}

    static int toMapX(float worldX, int scroll, float scale) {
        return toMapX(worldX, scroll, scale, 1f);
    }

    /**
     * World X times scale plus scroll gives the displayed pixel, and dividing by the location
     * scale gives map units. worldX 100, scale 1, scroll 0 and location scale 0.8 give 125.
     */
    static int toMapX(float worldX, int scroll, float scale, float locationScale) {
        return MapScale.original(worldX * scale + scroll, locationScale);
    }

    static int toMapY(float worldY, int mapHeight, int scrollY, float scale) {
        return toMapY(worldY, mapHeight, scrollY, scale, 1f);
    }

    static int toMapY(float worldY, int mapHeight, int scrollY, float scale, float locationScale) {
        // Map Y is counted from the opposite edge, so the result is subtracted from the map
        // height.
        return mapHeight - MapScale.original(worldY * scale + scrollY, locationScale);
    }
}
