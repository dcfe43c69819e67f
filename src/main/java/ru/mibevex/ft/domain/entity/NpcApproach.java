package ru.mibevex.ft.domain.entity;

/** Точка, к которой персонаж подходит для действия с NPC. */
public final class NpcApproach {
    /** Дополнительное смещение точки подхода по Y. */
    private static final int TARGET_Y_OFFSET = 5;

    private NpcApproach() {
    }

    /**
     * X uses the NPC's own approach offset.
     */
    public static int x(final MapNpc npc) {
        return npc.x() + npc.approachOffsetX();
    }

    public static int y(final MapNpc npc) {
        // Y is npc.y() plus 65, the fixed 60 and TARGET_Y_OFFSET.
        return npc.y() + 60 + TARGET_Y_OFFSET;
    }
}
