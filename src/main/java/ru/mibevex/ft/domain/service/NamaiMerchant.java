/*
 * Builds the shop NPC that stands on four Namai maps and the two dialog nodes it offers, a shop
 * and a forge; any other map gets null instead of an NPC.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.MapNpc;

public final class NamaiMerchant {
    public static final String SCRIPT = "namai_shop";
    public static final int DIALOG_ID = -32300;

    private NamaiMerchant() {
    }

    /**
     * For example, map 32108 gives the coordinate 873 and the NPC id -200000 - 32108 = -232108.
     */
    public static MapNpc onMap(int mapId) {
        // The switch picks a per-map coordinate, and 0 doubles as "no merchant on this map", so a
        // listed map must never yield 0.
        final int y = switch (mapId) {
            case 32108 -> 873;
            case 32129 -> 824;
            case 32106 -> 748;
            case 32102 -> 720;
            default -> {
                yield 0;
            }
        };
        // The merchant's id is derived from the map id, one merchant per map.
        return y == 0 ? null : new MapNpc(-200000 - mapId, mapId, 2200, y, false, 20010, "Лавочник", "", 0,
                "animation/npc_shop_photo", "", new int[]{DIALOG_ID}, 0);
    }

    public static DialogNode dialog() {
        return new DialogNode(DIALOG_ID, "Торгую за монеты Альвареса и обмениваю добычу.", "Магазин", 0, SCRIPT);
    }

    public static DialogNode forgeDialog() {
        return new DialogNode(-32301,
                "Улучшение экипировки Намай.", "Кузница Намай", 0, "namai_forge");
    }
}
