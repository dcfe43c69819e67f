package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.NpcMissions;

/**
 * onActorMissions delivers progress, available mission ids and the next main mission together.
 * accept, drop and finish are keyed by mission id.
 */
public interface MissionUseCase {
    void onNpcMissions(List<NpcMissions> npcs);

    List<ActorMission> journal();

    List<Integer> available();

    int nextMainMission();

    ActorMission actorMission(int mid);

    NpcMissions missionsOfNpc(int npcId);

    void onActorMissions(List<ActorMission> progress,
                         List<Integer> availableMissions,
                         int nextMain);

    void onMissionCompleted(int mid);

    void accept(int mid);

    void drop(int mid);

    void finish(int mid);
}
