package ru.mibevex.ft.adapters.ui.hud;

/**
 * Virtual-pixel geometry carried by hud placement.
 */
public final class HudScaleGeometry {

    private static final float MAP_INSET = 177;
    private static final float MAP_GAP = 1;
    private static final float FUNCTION_GAP = 12;

    private HudScaleGeometry() {
    }

    public static float topRightInset(float plateScale, float mapScale) {
        // Dividing by plateScale gives plate units. Scales of 1 and 1 give 178; map 1.5 with plate
        // 2 gives 133.25. plateScale must not be zero.
        return (MAP_INSET * mapScale + MAP_GAP) / plateScale;
    }

    public static float functionRightInset(float plateScale, float mapScale) {
        // The tool row sits FUNCTION_GAP (12) further in than the top row.
        return topRightInset(plateScale, mapScale) + FUNCTION_GAP;
    }

    /**
     * Top row geometry for the given scales; unscaled defaults use a
     * different line setting than scaled ones.
     *
     * @param virtualWidth virtual frame width
     * @param plateScale   resolved plate scale
     * @param mapScale     resolved map scale
     * @param avatarScale  resolved avatar scale
     * @return the top row geometry
     */
    public static TopRowGeometry topRow(
            float virtualWidth,
            float plateScale,
            float mapScale,
            float avatarScale) {
        // The comparison is exact, so any scale not exactly 1 counts as scaled.
        boolean defaultFrame = plateScale == 1
                && mapScale == 1
                && avatarScale == 1;
        // Avatar and plate scale 1 give 325.
        float stats = (317 * avatarScale + 8) / plateScale;
        float leftLimit = Math.max(TopRowGeometry.popupRight(virtualWidth), stats);
        if (!defaultFrame) {
            // Scaled layouts keep extra room on the left
            leftLimit += 36;
        }
        return TopRowGeometry.of(
                virtualWidth,
                topRightInset(plateScale, mapScale),
                leftLimit,
                defaultFrame ? 8 : 1);
    }

    /**
     * Top boundary below the map frame.
     *
     * @param mapScale resolved map scale
     * @return top chrome boundary
     */
    public static float trackerTop(float mapScale) {
        // This is never under 150. Map scale 1 gives 150; scale 2 gives 298.
        return Math.max(150, 148 * mapScale + 2);
    }

}
