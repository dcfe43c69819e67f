/*
 * Defines the forge as an NPC that exists only on map 32129: onMap builds it there from the
 * constants and returns null elsewhere, and isForge matches both its id and its map.
 */
package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * Кузница Гавани Намай.
 */
public final class NamaiForge {

    public static final int X = 2600, Y = 826, ID = -332_129;
    public static final float WIDTH = 155.17401F, HEIGHT = 165F;
    public static final String IMAGE = "map/namai-forge/canopy.png";

    private NamaiForge() {
    }

    public static MapNpc onMap(int mapId) {
        return mapId == 32129 ? new MapNpc(ID, mapId, X, Y, false, -1, "Кузница Намай", "", 0, "",
                "namai_forge", new int[0], 0) : null;
    }

    public static boolean isForge(MapNpc npc) {
        return npc != null && npc.id() == ID && npc.mapId() == 32129;
    }
}
