/*
 * Converts the per-NPC mission lists of a message into NpcMissions entities and passes them all to
 * the mission use case in a single call.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.NpcMissionBean;
import ru.mibevex.ft.adapters.net.codec.NpcMissionMessage;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.domain.entity.NpcMissions;

public final class NpcMissionHandler {

    private final MissionUseCase missions;

    public NpcMissionHandler(MissionUseCase missions) {
        this.missions = missions;
    }

    public void handle(NpcMissionMessage message) {
        List<NpcMissions> npcs = new java.util.ArrayList<>();
        for (NpcMissionBean bean : message.npcs) {
            Map<Integer, Integer> states = new java.util.LinkedHashMap<>();
            for (int[] mission : bean.missions) {
                // The first element of each pair is the key and the second the state.
                // LinkedHashMap keeps message order, and a repeated key keeps its first position
                // but takes the later state.
                states.put(mission[0], mission[1]);
            }
            npcs.add(new NpcMissions(bean.npcId, bean.flag, states));
        }
        missions.onNpcMissions(npcs);
    }
}
