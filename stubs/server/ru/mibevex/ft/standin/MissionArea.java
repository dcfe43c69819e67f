package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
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
import ru.mibevex.ft.domain.entity.MissionRequirement;

/**
 * Missions of the game data: those of the character's level are open at their first NPC (npc0);
 * a taken mission is done once each step of its conditions (need:total:instance#) has counted its
 * total of won fights (a step of a mission of subType 2 the fights of the instance it needs, of
 * subType 3 those against the enemy it needs; any other step is done at once), and is handed in at
 * its second NPC (npc1) for its experience and silver, or at once for gold. NpcMission (600) gives each NPC's rows, ActorMission
 * (601) the journal, MissionComplete (605) the hand-in. The guild's offer board (NPC 8) offers the
 * missions its last refresh drew (GuildArea).
 */
final class MissionArea implements Area {

    /** A mission's row at an NPC, as the client's dialog menu reads it. */
    static final int TAKEN = 1;
    static final int OPEN = 2;
    static final int DONE = 3;
    static final String NOT_TAKEN = "Задание не взято";
    static final String NOT_DONE = "Задание ещё не выполнено";

    private final World world;

    MissionArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(AcceptMissionRequest.PROTOCOL_ID, this::accept);
        handlers.on(FinishMissionRequest.PROTOCOL_ID, (client, in) -> finish(client, in.readInt(), false));
        handlers.on(FinishMissionByCashRequest.PROTOCOL_ID, (client, in) -> finish(client, in.readInt(), true));
        handlers.on(DropMissionRequest.PROTOCOL_ID, this::drop);
    }

    @Override
    public void enter(Client client) {
        send(world, client);
    }

    /** npc, mission: an open mission is taken, its steps at no fights won (and, with no fights to win, done). */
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
        actor.missions.put(missionId, new int[steps(mission).size()]);
        send(world, client);
    }

    /** A taken mission handed in once done (or {@code now}, finished at once for gold): its rewards. */
    private void finish(Client client, int missionId, boolean now) {
        Actor actor = client.actor;
        JsonValue mission = ShopArea.row(world.data, "missions", missionId);
        if (mission == null || !actor.missions.containsKey(missionId)) {
            client.alert(NOT_TAKEN);
            return;
        }
        if (!now && !done(mission, actor.missions.get(missionId))) {
            client.alert(NOT_DONE);
            return;
        }
        int gold = now ? finishNowGold() : 0;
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
        send(world, client);
        BattleArea.afterReward(world, client, false);
        FameArea.send(world, client);
    }

    private int finishNowGold() {
        JsonValue costs = world.data.table("bountyCosts");
        return costs == null ? 0 : costs.getInt("finishNowGold", 0);
    }

    /** mission: a taken mission is given up and open again. */
    private void drop(Client client, ByteReader in) {
        client.actor.missions.remove(in.readInt());
        send(world, client);
    }

    /** A mission's steps (the first 255, which the journal's byte counts): its conditions as the client reads them. */
    private static List<MissionRequirement> steps(JsonValue mission) {
        List<MissionRequirement> steps = MissionRequirement.parse(mission.getString("conditions", ""));
        return steps.subList(0, Math.min(255, steps.size()));
    }

    /** Whether a step counts the character's fights: the instance a subType 2 step needs, the enemy a subType 3 one needs. */
    private static boolean countsFights(JsonValue mission) {
        int subType = mission.getInt("subType", 0);
        return subType == 2 || subType == 3;
    }

    /** A step's fights won so far: its count, or its total when it counts no fights. */
    private static int current(JsonValue mission, MissionRequirement step, int[] counts, int i) {
        return countsFights(mission) ? Math.min(step.total(), counts[i]) : step.total();
    }

    private static boolean done(JsonValue mission, int[] counts) {
        List<MissionRequirement> steps = steps(mission);
        for (int i = 0; i < steps.size(); i++) {
            if (current(mission, steps.get(i), counts, i) < steps.get(i).total()) {
                return false;
            }
        }
        return true;
    }

    /** A won fight of this instance: each step of a taken mission that counts it goes one on. */
    static void fightWon(World world, Client client, JsonValue instance) {
        int id = instance.getInt("id", 0);
        int[] enemies = BattleArea.roster(instance);
        boolean counted = false;
        for (Map.Entry<Integer, int[]> taken : client.actor.missions.entrySet()) {
            JsonValue mission = ShopArea.row(world.data, "missions", taken.getKey());
            if (!countsFights(mission)) {
                continue;
            }
            List<MissionRequirement> steps = steps(mission);
            for (int i = 0; i < steps.size(); i++) {
                int need = steps.get(i).need();
                boolean counts = mission.getInt("subType", 0) == 2 ? need == id
                        : Arrays.stream(enemies).anyMatch(enemy -> enemy == need);
                if (counts && taken.getValue()[i] < steps.get(i).total()) {
                    taken.getValue()[i]++;
                    counted = true;
                }
            }
        }
        if (counted) {
            send(world, client);
        }
    }

    /**
     * Every mission NPC with its rows (an NPC with none clears the rows the client had), then the
     * journal: the taken missions, done or not, with their steps' fights won, and the open ones.
     */
    static void send(World world, Client client) {
        Actor actor = client.actor;
        Map<Integer, Map<Integer, Integer>> npcs = new LinkedHashMap<>();
        List<Integer> open = new ArrayList<>();
        for (JsonValue mission : ShopArea.rows(world.data, "missions")) {
            int id = mission.getInt("id");
            int npc0 = mission.getInt("npc0", 0);
            int npc1 = mission.getInt("npc1", 0);
            npcs.putIfAbsent(npc0, new LinkedHashMap<>());
            npcs.putIfAbsent(npc1, new LinkedHashMap<>());
            if (actor.missions.containsKey(id)) {
                npcs.get(npc1).put(id, done(mission, actor.missions.get(id)) ? DONE : TAKEN);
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
        int count = 0;
        for (Map.Entry<Integer, int[]> taken : actor.missions.entrySet()) {
            if (count++ < 255) {
                // each step of its conditions: need, total, current
                JsonValue mission = ShopArea.row(world.data, "missions", taken.getKey());
                List<MissionRequirement> steps = steps(mission);
                journal.writeInt(taken.getKey()).writeByte(done(mission, taken.getValue()) ? 1 : 0)
                        .writeByte(steps.size());
                for (int i = 0; i < steps.size(); i++) {
                    journal.writeInt(steps.get(i).need()).writeInt(steps.get(i).total())
                            .writeInt(current(mission, steps.get(i), taken.getValue(), i));
                }
            }
        }
        journal.writeInt(open.size());
        for (int id : open) {
            journal.writeInt(id);
        }
        // the next main mission: the first of type 0 not yet open for the character's level, or none (-1)
        int next = -1;
        for (JsonValue mission : ShopArea.rows(world.data, "missions")) {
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
