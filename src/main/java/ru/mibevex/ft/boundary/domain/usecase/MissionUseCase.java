package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.NpcMissions;

/**
 * onActorMissions delivers missions, available mission ids and the next main mission together.
 * accept, drop and finish are keyed by mission id.
 */
public interface MissionUseCase {
    void onNpcMissions(List<NpcMissions> npcs);

    List<ActorMission> journal();

    List<Integer> available();

    int nextMainMission();

    ActorMission actorMission(int missionId);

    NpcMissions missionsOfNpc(int npcId);

    void onActorMissions(List<ActorMission> missions,
                         List<Integer> availableIds,
                         int nextMain);

    void onMissionCompleted(int missionId);

    void accept(int missionId);

    void drop(int missionId);

    void finish(int missionId);
}
