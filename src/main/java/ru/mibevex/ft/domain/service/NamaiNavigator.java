/*
 * Places a navigator NPC on four Namai maps and serves its dialog. The harbor map gets the
 * canoe-race dialog and script, and every other listed map gets the departure dialog. The NPC id
 * is the negated map id, and isNavigator relies on that pairing to recognise the NPC again.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.DialogNode;
import ru.mibevex.ft.domain.entity.MapNpc;

public final class NamaiNavigator {
    public static final int DIALOG_ID = -32100;
    private static final int CANOE_DIALOG_ID = -32131;
    public static final String SCRIPT = "namai_depart";
    public static final String CANOE_SCRIPT = "namai_canoe";
    public static final int HARBOR = 32129;
    public static final float HEIGHT = 195.5f;

    private NamaiNavigator() {
    }

    public static MapNpc onMap(int mapId) {
        final int x;
        // Each case sets x and yields y together, so x is always assigned. A y of 0 is the "not a
        // navigator map" signal tested below.
        final int y = switch (mapId) {
            case 32106, 32109 -> {
                x = 1498;
                yield 753;
            }
            case 32108 -> {
                x = 2818;
                yield 918;
            }
            case HARBOR -> {
                x = 850;
                yield 925;
            }
            default -> {
                x = 0;
                yield 0;
            }
        };
        if (y == 0) {
            return null;
        }
        final int dialog = mapId == HARBOR ? CANOE_DIALOG_ID : DIALOG_ID;
        return new MapNpc(-mapId, mapId, x, y, false, dialog, "Навигатор", "", 0,
                "animation/namai/navigator_photo", "", new int[]{dialog}, 0);
    }

    public static boolean isNavigator(MapNpc npc) {
        // Recognition needs both the negated-map-id pairing made by onMap and one of the same four
        // maps, so this list must stay in step with the switch in onMap.
        return npc != null && npc.id() == -npc.mapId()
                && (npc.mapId() == 32106 || npc.mapId() == 32108 || npc.mapId() == 32109 || npc.mapId() == HARBOR);
    }

    public static boolean isCanoeNavigator(MapNpc npc) {
        return isNavigator(npc) && npc.mapId() == HARBOR;
    }

    public static DialogNode dialog(int mapId) {
        return mapId == HARBOR
                ? new DialogNode(CANOE_DIALOG_ID, "Река ждёт участников гонки.", "Гонки на каноэ", 0, CANOE_SCRIPT)
                : dialog();
    }

    public static DialogNode dialog() {
        return new DialogNode(DIALOG_ID, "Куда отправимся?", "Отправиться", 0, SCRIPT);
    }
}
