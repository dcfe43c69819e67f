/*
 * Rebuilds the mission journal from an actor mission message. Each mission bean becomes an
 * ActorMission whose progress list is built from the bean's int arrays. The journal then goes to
 * the mission use case together with the available and next-main-mission values.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActorMissionBean;
import ru.mibevex.ft.adapters.net.codec.ActorMissionMessage;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.MissionProgress;

public final class ActorMissionHandler {
    private final MissionUseCase missions;

    public ActorMissionHandler(MissionUseCase missions) {
        this.missions = missions;
    }

    public void handle(ActorMissionMessage message) {
        List<ActorMission> journal = new ArrayList<>();
        for (ActorMissionBean mission : message.missions) {
            List<MissionProgress> progress = new ArrayList<>();
            // Each progress entry maps by position to MissionProgress's three arguments, e.g. {a,
            // b, c} becomes new MissionProgress(a, b, c). An array shorter than three throws
            // ArrayIndexOutOfBoundsException, and extra elements are ignored.
            for (int[] entry : mission.progress) {
                progress.add(new MissionProgress(entry[0], entry[1], entry[2]));
            }
            journal.add(new ActorMission(mission.missionId, mission.state, progress));
        }
        missions.onActorMissions(journal, message.available, message.nextMainMission);
    }
}
