package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.MapNpc;

/**
 * The blue flame NPC of the exchange event, placed on its map locally.
 */
public final class BlueFlame {

    public static final int ID = -432105;
    public static final int MAP = 32105;
    public static final int X = 2033;
    public static final int Y = 657;
    public static final float HEIGHT = 140;

    /** The script key of the flame's exchange. */
    public static final String SCRIPT = "blue_flame_exchange";

    /** The confirmation asked before an exchange. */
    public static final String CONFIRM =
            "Вы уверены, что хотите обменять 1м серебра, 1000 маг. кристалов и 250т энергии стихий на сущность магии?";

    private BlueFlame() {}

    /**
     * A new flame for its own map only; null for every other map.
     */
    public static MapNpc onMap(int map) {
        return map == MAP ? new MapNpc(ID, MAP, X, Y, false, -1,
                "Синее пламя", "", 0, "", SCRIPT,
                new int[0], 0) : null;
    }

    /**
     * Id and map must both match, so an NPC with the same id elsewhere is not the flame.
     */
    public static boolean isFlame(MapNpc npc) {
        return npc != null && npc.id() == ID && npc.mapId() == MAP;
    }
}
