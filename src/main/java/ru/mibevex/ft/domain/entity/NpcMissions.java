package ru.mibevex.ft.domain.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Сводка миссий конкретного NPC: тип значка и состояние каждой задачи. */
public final class NpcMissions {
    private final int npcId;
    private final int flag;
    private final Map<Integer, Integer> states;

    /**
     * The map is kept without copying, so later changes the caller makes show up in states() and
     * stateOf().
     */
    public NpcMissions(final int npcId, final int flag, final Map<Integer, Integer> states) {
        this.npcId = npcId;
        this.flag = flag;
        this.states = states;
    }

    public int npcId() {
        return npcId;
    }

    /** Тип значка NPC. */
    public int flag() {
        return flag;
    }

    /** Немутабельный обзор состояний {@code MissionState} по id миссии. */
    public Map<Integer, Integer> states() {
        // The view is read-only, but it still reflects changes to the underlying map.
        return Collections.unmodifiableMap(states);
    }

    /** Состояние миссии на этом NPC-маркере; {@code MissionState.NPC_CLOSED}, если маркер не описывает её. */
    public int stateOf(final int missionId) {
        final Integer state = states.get(missionId);
        // A mission id this marker does not describe yields NPC_CLOSED, never null.
        return state == null ? MissionState.NPC_CLOSED : state;
    }

    /** Пустая сводка для NPC без миссий. */
    public static NpcMissions empty(final int npcId) {
        return new NpcMissions(npcId, 0, new LinkedHashMap<Integer, Integer>());
    }
}
