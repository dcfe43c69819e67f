/*
 * Places a settlement elder NPC on four fixed maps and supplies its two dialog nodes. The settle
 * node runs namai_settle, and the caravan node runs namai_caravan. `onMap` checks `hasElder`
 * before `upperBoundaryY`, so both switches must list the same maps. `isElder` recognises the NPC
 * again from its derived id.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.MapNpc;

public final class NamaiElder {
    public static final int X = 1920;

    public static final float HEIGHT = 195.5f;
    public static final long PRICE = 20000;
    public static final int DIALOG_ID = -32200;
    public static final String SCRIPT = "namai_settle";

    private NamaiElder() {}

    public static MapNpc onMap(int mapId) {
        if (!hasElder(mapId)) return null;
        // The NPC id is -100000 minus the map id, e.g. map 32102 gives -132102. `isElder` depends
        // on this formula.
        return new MapNpc(-100_000 - mapId, mapId, X, upperBoundaryY(mapId), false,
                DIALOG_ID, "Старейшина поселения", "", 0,
                "animation/namai/elder_photo", "", new int[] {DIALOG_ID, -32201}, 0);
    }

    private static int upperBoundaryY(int mapId) {
        switch (mapId) {
            case 32_102: return 720;
            case 32_106: return 748;
            case 32_108: return 871;
            case 32_129: return 824;
            // Reached only if a map is added to `hasElder` without a y coordinate here.
            default: throw new IllegalArgumentException("Нет старейшины на карте " + mapId);
        }
    }

    public static boolean hasElder(int mapId) {
        switch (mapId) {
            case 32_102:
            case 32_106:
            case 32_108:
            case 32_129:
                return true;
            default:
                return false;
        }
    }

    public static boolean isElder(MapNpc npc) {
        // Both the derived id and membership of a listed map must hold.
        return npc != null && npc.id() == -100_000 - npc.mapId() && hasElder(npc.mapId());
    }

    public static DialogNode caravanDialog() { return new DialogNode(-32201,
            dialog().npcText(), "Отправить караван", 0, "namai_caravan"); }

    public static DialogNode dialog() { return new DialogNode(DIALOG_ID,
            "Поселиться стоит 20 000 серебра. После смерти на западном континенте и при входе в "
                    + "игру вы появитесь рядом со мной.",
            "Поселиться", 0, SCRIPT); }
}
