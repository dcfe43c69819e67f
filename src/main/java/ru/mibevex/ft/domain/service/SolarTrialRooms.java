/*
 * Maps Solar Trial numbers, difficulty levels and map clicks to game data. Trials and levels are
 * 1-based indexes into parallel arrays. interior() accepts the four consecutive map ids from the
 * hall to the agility room. target() turns a click into a door number on the hall map or the
 * pedestal on the pyramid map.
 */
package ru.mibevex.ft.domain.service;

/** Карты Солнечного испытания: пирамида с постаментом, зал с тремя дверями и помещения испытаний. */
public final class SolarTrialRooms {
    private SolarTrialRooms() {
    }

    /**
     * HALL through AGILITY must stay consecutive ids, because interior() checks that range and
     * mapForTrial() computes trial + HALL.
     */
    public static final int HALL = 32139;
    public static final int STRENGTH = 32140;
    public static final int MIND = 32141;
    public static final int AGILITY = 32142;
    public static final int PYRAMID = 32104;
    public static final int MASK_ID = 200046;

    public static final int ENTRANCE = 0;
    public static final int ENTRANCE_X = 1368;
    public static final int ENTRANCE_Y = 930;

    private static final String[] NAMES = {"Испытание силы", "Испытание разума", "Испытание ловкости"};
    private static final String[] DIFFICULTIES = {"Лёгкий", "Средний", "Сложный"};
    /** x дверей зала по номеру испытания. */
    private static final int[] DOOR_X = {830, 1920, 3010};
    public static final int DOOR_Y = 940;
    /** Вершины постамента парами x, y. */
    private static final int[] PEDESTAL = new int[]{
            1195, 881, 1186, 849, 1225, 734, 1246, 704,
            1476, 704, 1488, 727, 1529, 855, 1529, 882};
    private static final int[] COSTS = {1, 5, 10};
    /**
     * LEFT[i]..RIGHT[i] is the inclusive x span of door i + 1 in the hall.
     */
    private static final int[] LEFT = {516, 1600, 2694};
    private static final int[] RIGHT = {1140, 2243, 3334};

    public static boolean interior(int mapId) {
        return mapId >= HALL && mapId <= AGILITY;
    }

    /**
     * Trial 2 gives 32141. Trial 4 gives 32143, which fails interior() and yields -1. Trial 0
     * passes and yields HALL itself.
     */
    public static int mapForTrial(int trial) {
        return interior(trial + HALL) ? trial + HALL : -1;
    }

    /**
     * There is no range check here, so a trial outside 1..3 throws ArrayIndexOutOfBoundsException.
     */
    public static String name(int trial) {
        return NAMES[trial - 1];
    }

    public static String difficulty(int level) {
        return DIFFICULTIES[level - 1];
    }

    public static int cost(int level) {
        return COSTS[level - 1];
    }

    public static int doorX(int trial) {
        return DOOR_X[trial - 1];
    }

    /** Цель клика по карте: 1..3 дверь зала, 0 постамент, -1 — ничего. */
    public static int target(int mapId, int x, int y) {
        if (mapId == PYRAMID) {
            return pedestalContains(x, y) ? 0 : -1;
        }
        // A hall click at (1700, 500) lies in the y band and in 1600..2243, so it returns door 2.
        // An x of 1300 falls between spans and gives -1.
        if (mapId == HALL && y >= 366 && y <= 892) {
            for (int i = 0; i < LEFT.length; i++) {
                if (x >= LEFT[i] && x <= RIGHT[i]) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /** Лежит ли точка внутри выпуклого многоугольника постамента. */
    private static boolean pedestalContains(int x, int y) {
        boolean inside = true;
        for (int i = 0; i < PEDESTAL.length; i += 2) {
            int j = (i + 2) % PEDESTAL.length;
            // This is the cross product of the edge vector and the vector from the edge start to
            // the point. Any negative value rejects the point, and a point on an edge gives 0 and
            // counts as inside. For (1350, 800), the first edge gives 5689.
            int cross = (PEDESTAL[j] - PEDESTAL[i]) * (y - PEDESTAL[i + 1])
                    - (PEDESTAL[j + 1] - PEDESTAL[i + 1]) * (x - PEDESTAL[i]);
            if (cross < 0) {
                inside = false;
                break;
            }
        }
        return inside;
    }
}
