package ru.mibevex.ft.adapters.ui.scene;

/** Fallback height and hit box for a map actor whose presentation is not loaded yet. */
final class PendingMapActor {
    private static final int DEFAULT_HEIGHT = 160;
    private static final int HALF_WIDTH = 48;
    private static final int NAME_MARGIN = 20;

    private PendingMapActor() {
    }

    /**
     * A configured height of zero or less falls back to 160.
     */
    static int height(int configured) {
        return configured > 0 ? configured : DEFAULT_HEIGHT;
    }

    /**
     * Hit box is 96 wide and spans from height + 20 above the foot to 4 below it (y points down).
     * For example, y 500 with the default height gives 320..504.
     */
    static boolean covers(int x, int y, int configuredHeight, int worldX, int worldY) {
        int height = height(configuredHeight);
        return worldX >= x - HALF_WIDTH && worldX <= x + HALF_WIDTH
                && worldY >= y - height - NAME_MARGIN && worldY <= y + 4;
    }

}
