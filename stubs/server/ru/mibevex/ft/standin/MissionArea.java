package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.adapters.net.codec.AcceptMissionRequest;
import ru.mibevex.ft.adapters.net.codec.ActorMissionDecoder;
import ru.mibevex.ft.adapters.net.codec.DropMissionRequest;
import ru.mibevex.ft.adapters.net.codec.FinishMissionByCashRequest;
import ru.mibevex.ft.adapters.net.codec.FinishMissionRequest;
import ru.mibevex.ft.adapters.net.codec.MissionCompleteDecoder;
import ru.mibevex.ft.adapters.net.codec.NpcMissionDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Missions of the game data: those of the character's level are open at their first NPC (npc0);
 * a taken mission is done at once (there is nothing to simulate) and is handed in at its second
 * NPC (npc1) for its experience and silver. NpcMission (600) gives each NPC's rows, ActorMission
 * (601) the journal, MissionComplete (605) the hand-in. The guild's offer board (NPC 8) offers the
 * missions its last refresh drew (GuildArea).
 */
final class MissionArea implements Area {

    /** A mission's row at an NPC, as the client's dialog menu reads it. */
    static final int TAKEN = 1;
    static final int OPEN = 2;
    static final int DONE = 3;
    static final String NOT_TAKEN = "Задание не взято";

    private final World world;

    MissionArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(AcceptMissionRequest.PROTOCOL_ID, this::accept);
        handlers.on(FinishMissionRequest.PROTOCOL_ID, (client, in) -> finish(client, in.readInt(), 0));
        handlers.on(FinishMissionByCashRequest.PROTOCOL_ID, (client, in) -> finish(client, in.readInt(),
                finishNowGold()));
        handlers.on(DropMissionRequest.PROTOCOL_ID, this::drop);
    }

    @Override
    public void enter(Client client) {
        send(world.data, client);
    }

    /** npc, mission: an open mission is taken (and, with nothing to do, done). */
    private void accept(Client client, ByteReader in) {
        in.readInt();
        int missionId = in.readInt();
        Actor actor = client.actor;
        JsonValue mission = ShopArea.row(world.data, "missions", missionId);
        if (mission == null || actor.missions.containsKey(missionId) || actor.finishedMissions.contains(missionId)
                || mission.getInt("level", 0) > actor.level) {
            client.alert(NOT_TAKEN);
            return;
        }
        actor.missions.put(missionId, 1);
        send(world.data, client);
    }

    /** A taken mission handed in (for {@code gold} when finished at once): its rewards. */
    private void finish(Client client, int missionId, int gold) {
        Actor actor = client.actor;
        JsonValue mission = ShopArea.row(world.data, "missions", missionId);
        if (mission == null || !actor.missions.containsKey(missionId)) {
            client.alert(NOT_TAKEN);
            return;
        }
        if (actor.gold < gold) {
            client.alert(BagArea.NO_GOLD);
            return;
        }
        actor.gold -= gold;
        actor.missions.remove(missionId);
        actor.finishedMissions.add(missionId);
        BattleArea.reward(actor, mission.getInt("exp", 0), mission.getInt("silver", 0));
        actor.fame += mission.getInt("fame", 0);
        client.send(MissionCompleteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(missionId));
        send(world.data, client);
        BattleArea.afterReward(world.data, client, false);
        FameArea.send(world, client);
    }

    private int finishNowGold() {
        JsonValue costs = world.data.table("bountyCosts");
        return costs == null ? 0 : costs.getInt("finishNowGold", 0);
    }

    /** mission: a taken mission is given up and open again. */
    private void drop(Client client, ByteReader in) {
        client.actor.missions.remove(in.readInt());
        send(world.data, client);
    }

    /**
     * Every mission NPC with its rows (an NPC with none clears the rows the client had), then the
     * journal: the taken missions, done, with their steps, and the open ones.
     */
    static void send(GameData data, Client client) {
        Actor actor = client.actor;
        Map<Integer, Map<Integer, Integer>> npcs = new LinkedHashMap<>();
        List<Integer> open = new ArrayList<>();
        for (JsonValue mission : ShopArea.rows(data, "missions")) {
            int id = mission.getInt("id");
            int npc0 = mission.getInt("npc0", 0);
            int npc1 = mission.getInt("npc1", 0);
            npcs.putIfAbsent(npc0, new LinkedHashMap<>());
            npcs.putIfAbsent(npc1, new LinkedHashMap<>());
            if (actor.missions.containsKey(id)) {
                npcs.get(npc1).put(id, DONE);
            } else if (!actor.finishedMissions.contains(id) && mission.getInt("level", 0) <= actor.level
                    && (npc0 != GuildArea.BOARD_NPC || actor.board == null || actor.board.contains(id))) {
                npcs.get(npc0).put(id, OPEN);
                open.add(id);
            }
        }
        npcs.remove(0);
        ByteWriter out = new ByteWriter();
        out.writeByte(Math.min(255, npcs.size()));
        int written = 0;
        for (Map.Entry<Integer, Map<Integer, Integer>> npc : npcs.entrySet()) {
            if (written++ == 255) {
                break;
            }
            // The NPC's icon: a mission to hand in before one to take.
            Map<Integer, Integer> rows = npc.getValue();
            out.writeInt(npc.getKey());
            out.writeByte(rows.containsValue(DONE) ? DONE : rows.containsValue(OPEN) ? OPEN : 0);
            out.writeByte(Math.min(255, rows.size()));
            int row = 0;
            for (Map.Entry<Integer, Integer> mission : rows.entrySet()) {
                if (row++ < 255) {
                    out.writeInt(mission.getKey()).writeByte(mission.getValue());
                }
            }
        }
        client.send(NpcMissionDecoder.PROTOCOL_ID, out);

        ByteWriter journal = new ByteWriter();
        journal.writeByte(Math.min(255, actor.missions.size()));
        int taken = 0;
        for (Map.Entry<Integer, Integer> mission : actor.missions.entrySet()) {
            if (taken++ < 255) {
                // each step of its conditions (need:total:instance#), done: need, total, current
                String[] steps = ShopArea.row(data, "missions", mission.getKey())
                        .getString("conditions", "").split("#");
                int count = steps[0].isEmpty() ? 0 : Math.min(255, steps.length);
                journal.writeInt(mission.getKey()).writeByte(mission.getValue()).writeByte(count);
                for (int i = 0; i < count; i++) {
                    String[] step = steps[i].split(":");
                    int total = step.length > 1 ? Integer.parseInt(step[1]) : 0;
                    journal.writeInt(Integer.parseInt(step[0])).writeInt(total).writeInt(total);
                }
            }
        }
        journal.writeInt(open.size());
        for (int id : open) {
            journal.writeInt(id);
        }
        // the next main mission: the first of type 0 not yet open for the character's level, or none (-1)
        int next = -1;
        for (JsonValue mission : ShopArea.rows(data, "missions")) {
            int id = mission.getInt("id");
            if (next == -1 && mission.getInt("type", 0) == 0 && mission.getInt("level", 0) > actor.level
                    && !actor.missions.containsKey(id) && !actor.finishedMissions.contains(id)) {
                next = id;
            }
        }
        journal.writeInt(next);
        client.send(ActorMissionDecoder.PROTOCOL_ID, journal);
    }
}
