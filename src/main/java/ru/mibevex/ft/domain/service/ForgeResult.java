package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * What the forge leaves behind, counted before the strike. Without protection the finished piece
 * loses ten levels, unless it is dark gear.
 */
public final class ForgeResult {

    private ForgeResult() {}

    /** @param current the current level
     *  @param result  the forge's finished piece
     *  @param protect forge protection is used */
    public static int level(int current, ItemConfig result, boolean protect) {
        // Capped at the item's level, but never below 120 as the cap.
        int full = Math.max(1, Math.min(current, Math.max(120, result.level())));
        // Current 150 on a level-100 item is capped at 120; unprotected it drops to 110, but never
        // below 1.
        return protect || result.isDarkGear() ? full : Math.max(1, full - 10);
    }

    /** The forged level, raised to at least 130 for level-125 items. */
    public static int wearerLevel(int current, ItemConfig result, boolean protect) {
        int ownLevel = level(current, result, protect);
        // Level-125 items give at least 130; other items keep the forged level.
        return Math.max(ownLevel, result.level() == 125 ? 130 : 1);
    }
}
