package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

/** Запись одного NPC: id, флаг и пары (миссия, флаг). */
public final class NpcMissionBean {
    public int npcId;
    /**
     * Read as an unsigned byte, so 0–255.
     */
    public int flag;
    /** Пары {миссия, флаг}; длина внутреннего массива 2. */
    public final List<int[]> missions = new ArrayList<>();
}
