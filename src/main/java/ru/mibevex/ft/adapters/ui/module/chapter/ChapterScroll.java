package ru.mibevex.ft.adapters.ui.module.chapter;

/**
 * Постраничная прокрутка карты проходки и зажим смещения в её границы.
 */
final class ChapterScroll {

    private ChapterScroll() {
    }

    /** Страница по координате точки: -⌊pointX/viewWidth⌋·viewWidth, зажатая в границы карты. */
    static float pageFor(int spawnX, int mapWidth, int viewWidth) {
        // Example: spawnX 1800 with view 1250 gives page 1 and offset -1250. On a 2000-wide map
        // the clamp raises this to -750.
        int page = spawnX / viewWidth;
        return clamp(-(float) page * viewWidth, mapWidth, viewWidth);
    }

    /**
     * Границы drag: смещение не бывает положительным, и карта не уезжает
     * за противоположный край.
     */
    static float clamp(float offset, int mapSize, int viewSize) {
        // A map no wider than the view gives range 0 and pins the offset at 0.
        float range = Math.min(0, viewSize - mapSize);
        if (offset < range) return range;
        return offset >= 0 ? 0 : offset;
    }
}
