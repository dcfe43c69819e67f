/*
 * Caches mission data sent by the server: mission lists per NPC, the player's missions in order,
 * the ids offered now and the next main mission. Server callbacks fill the caches and publish
 * MissionsChanged, while the query methods read them and accept, finish and drop go straight to
 * the gateway. Guild changes and each server connect or recovery remove every Namai elder NPC and
 * quest entry from all three caches.
 */
package ru.mibevex.ft.domain.usecase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.net.MissionGateway;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.common.events.EventBus;
import ru.mibevex.ft.domain.entity.ActorMission;
import ru.mibevex.ft.domain.entity.MissionInfo;
import ru.mibevex.ft.domain.entity.NpcMissions;
import ru.mibevex.ft.domain.event.ConnectionRecovering;
import ru.mibevex.ft.domain.event.GameServerConnecting;
import ru.mibevex.ft.domain.event.GuildChanged;
import ru.mibevex.ft.domain.event.MissionCompleted;
import ru.mibevex.ft.domain.event.MissionsChanged;
import ru.mibevex.ft.domain.service.NamaiElder;
import ru.mibevex.ft.domain.service.NamaiElderQuests;

public final class MissionUseCaseImpl implements MissionUseCase {
    /**
     * Keyed by NPC id; updates merge in, so NPCs absent from a batch keep their old lists.
     */
    private final Map<Integer, NpcMissions> byNpc = new LinkedHashMap<>();
    /**
     * Keyed by mission id in arrival order, which journal keeps.
     */
    private final Map<Integer, ActorMission> byMission = new LinkedHashMap<>();
    private final List<Integer> available = new ArrayList<>();
    private int nextMainMission = -1;
    private String namaiGuild = "";
    private final MissionGateway gateway;
    private final GameDataRepository gameData;
    private final EventBus bus;

    public MissionUseCaseImpl(MissionGateway gateway, GameDataRepository gameData, EventBus bus) {
        this.gateway = gateway; this.gameData = gameData; this.bus = bus;
        // A missing guild counts as the empty name, so a first event without a guild changes
        // nothing; only a different name clears the Namai entries.
        bus.subscribe(GuildChanged.class, event -> {
            String next = event.guild() == null ? "" : event.guild().name();
            if (!next.equals(namaiGuild)) {
                namaiGuild = next;
                clearNamai();
            }
        });
        bus.subscribe(GameServerConnecting.class, event -> clearNamai());
        bus.subscribe(ConnectionRecovering.class, event -> clearNamai());
    }

    private void clearNamai() {
        byNpc.entrySet().removeIf(entry -> NamaiElder.isElder(gameData.npc(entry.getKey())));
        byMission.entrySet().removeIf(entry -> NamaiElderQuests.contains(entry.getKey()));
        available.removeIf(NamaiElderQuests::contains);
        // Published even when nothing was removed.
        bus.publish(new MissionsChanged(true));
    }

    @Override public void onNpcMissions(List<NpcMissions> npcs) {
        for (NpcMissions n : npcs) byNpc.put(n.npcId(), n);
        bus.publish(new MissionsChanged(false));
    }

    @Override public void onActorMissions(List<ActorMission> missions, List<Integer> availableIds, int nextMain) {
        // Unlike NPC lists, the player's missions and the available ids are replaced wholesale on
        // every update.
        byMission.clear();
        for (ActorMission m : missions) byMission.put(m.missionId(), m);
        available.clear(); available.addAll(availableIds);
        nextMainMission = nextMain;
        bus.publish(new MissionsChanged(true));
    }

    @Override public void onMissionCompleted(int missionId) { bus.publish(new MissionCompleted(missionId)); }

    @Override public NpcMissions missionsOfNpc(int npcId) {
        // Unknown NPCs yield an empty entry rather than null.
        NpcMissions m = byNpc.get(npcId); return m != null ? m : NpcMissions.empty(npcId);
    }
    @Override public ActorMission actorMission(int missionId) { return byMission.get(missionId); }
    /**
     * The journal is a copied snapshot, while available returns a read-only view that follows
     * later updates.
     */
    @Override public List<ActorMission> journal() { return Collections.unmodifiableList(new ArrayList<>(byMission.values())); }

    @Override public void accept(int missionId) {
        // The accept request needs the NPC from game data, so an unknown mission id sends nothing.
        MissionInfo info = gameData.mission(missionId); if (info == null) return;
        gateway.sendAcceptMission(info.npc0(), missionId);
    }
    @Override public void finish(int missionId) { gateway.sendFinishMission(missionId); }
    @Override public void drop(int missionId) { gateway.sendDropMission(missionId); }

    @Override public List<Integer> available() { return Collections.unmodifiableList(available); }
    @Override public int nextMainMission() { return nextMainMission; }
}
