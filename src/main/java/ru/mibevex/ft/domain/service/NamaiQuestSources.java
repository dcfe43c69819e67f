/*
 * Links a quest item id to an enemy id, that enemy to a list of Namai map ids and a display name,
 * and turns the map list into a hint. Only hint reads the repository; the other lookups are fixed
 * tables. For unknown ids they return 0, an empty array or an empty string.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.MapConfig;

public final class NamaiQuestSources {
    private NamaiQuestSources() {
    }

    public static int enemyForItem(int itemId) {
        return switch (itemId) {
            case 12002 -> 200001;
            case 12008 -> 200002;
            case NamaiWyvern.HEART -> NamaiWyvern.AVATAR;
            default -> 0;
        };
    }

    public static int[] locations(int enemyId) {
        return switch (enemyId) {
            case 200001 -> new int[]{
                    32101, 32135, 32115,
                    32137, 32121, 32111,
                    32138, 32117, 32112
            };
            case 200002 -> new int[]{
                    32133, 32132, 32134,
                    32136, 32116, 32107
            };
            case NamaiWyvern.AVATAR -> new int[]{32101, 32105};
            default -> new int[0];
        };
    }

    public static String enemyName(int enemyId) {
        return switch (enemyId) {
            case 200001 -> "Гоблин";
            case 200002 -> "Драконья черепаха";
            case NamaiWyvern.AVATAR -> "Мутированная виверна Намай";
            default -> "";
        };
    }

    /**
     * Compact multi-line hint listing the Namai maps where the enemy is met.
     */
    public static String hint(int enemyId, GameDataRepository gameData) {
        final int[] maps = locations(enemyId);
        // An enemy with no map list gives an empty hint rather than a header with no lines. This
        // includes the 0 that enemyForItem returns for an unknown item.
        if (maps.length == 0) return "";
        StringBuilder text = new StringBuilder(enemyName(enemyId))
                .append(" встречается в локациях Намая:");
        for (int mapId : maps) {
            MapConfig map = gameData.map(mapId);
            // A map the repository does not know is shown by its raw id, as in "- 32101".
            text.append("\n- ").append(map == null ? String.valueOf(mapId) : map.name());
        }
        return text.toString();
    }
}
