/*
 * Tells the mission use case which mission id the server reports as completed; no other message
 * field is read.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.MissionCompleteMessage;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;

public final class MissionCompleteHandler {

    private final MissionUseCase missions;

    public MissionCompleteHandler(MissionUseCase missions) {
        this.missions = missions;
    }

    public void handle(MissionCompleteMessage message) {
        missions.onMissionCompleted(message.missionId);
    }
}
