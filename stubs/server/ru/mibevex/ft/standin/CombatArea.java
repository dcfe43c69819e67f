package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActorJoinDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorLeaveDecoder;
import ru.mibevex.ft.adapters.net.codec.ThiefCatchRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.GateRules;

/**
 * Attacks on someone on the map (ThiefCatch 3603), by the map's kind: a thief (mode 0) is fought
 * as a battle (as the game data's first enemy) and, beaten, leaves with silver and experience for
 * the catcher; a grinder fighter
 * (1) or a siege target (2) is handed to {@link GrinderArea} or {@link SiegeArea}; another player
 * in the dark world (3) is fought as a battle between the two sides' strength, a win paying element energy by the
 * round multiplier. A character entering the world
 * finds a thief near its born point, except on a location, where the client's clicks reach only the
 * location's fighters (WorldCombatUseCaseImpl), so a thief there could never be fought.
 */
final class CombatArea implements Area {

    static final String THIEF_NAME = "Вор";
    static final int THIEF_EXP = 30;
    static final int THIEF_SILVER = 200;
    /**
     * How far the thief keeps from an NPC or a door, across or down: clear of its figure (96 high, 24 either
     * side), of its label (some 90 above its feet, up to 60 either side) and of its own.
     */
    static final int CLEAR = 100;

    private final World world;
    private int nextThief = 1;

    CombatArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ThiefCatchRequest.PROTOCOL_ID, this::attack);
    }

    /**
     * A thief (an actor whose id starts with "thief") on the character's map, seen by it alone, 300 right of it:
     * from the town's born point, between its first two NPCs and clear of the panels at the frame's left foot.
     * Where an NPC or a door stands there (in the guild hall, its NPCs 140 apart) there is no thief: below their
     * feet he would stand under the function row.
     */
    @Override
    public void enter(Client client) {
        Actor actor = client.actor;
        JsonValue map = world.data.row("maps", "id", actor.mapId);
        if (map == null || world.data.location(actor.mapId)) {
            return;
        }
        int x = actor.x + 300;
        if (!clear(map, x, actor.y)) {
            return;
        }
        List<Integer> roles = world.data.ids("roles", "role");
        Actor thief = new Actor("thief-" + nextThief++, THIEF_NAME, roles.isEmpty() ? 0 : roles.get(0), 0, 0);
        thief.mapId = actor.mapId;
        thief.x = x;
        thief.y = actor.y;
        client.send(ActorJoinDecoder.PROTOCOL_ID,
                MapArea.actorInfo(new ByteWriter().writeInt(actor.mapId), thief));
    }

    /** Whether no NPC and no door (a drawn gate of the map's row) of the map stands within {@link #CLEAR} of x, y. */
    private boolean clear(JsonValue map, int x, int y) {
        JsonValue npcs = world.data.table("npcs");
        for (JsonValue npc = npcs == null ? null : npcs.child; npc != null; npc = npc.next) {
            if (npc.getInt("map", 0) == map.getInt("id") && near(npc.getInt("x", 0), npc.getInt("y", 0), x, y)) {
                return false;
            }
        }
        int[] gates = map.has("gates") ? map.get("gates").asIntArray() : new int[0];
        for (int i = 0; i + 1 < gates.length; i += 2) {
            if (GateRules.drawn(gates[i], gates[i + 1]) && near(gates[i], gates[i + 1], x, y)) {
                return false;
            }
        }
        return true;
    }

    private static boolean near(int atX, int atY, int x, int y) {
        return Math.abs(atX - x) < CLEAR && Math.abs(atY - y) < CLEAR;
    }

    /** target, mode (ThiefCatchRequest's MODE_*). */
    private void attack(Client client, ByteReader in) {
        String target = in.readUTF();
        int mode = in.readInt();
        switch (mode) {
            case ThiefCatchRequest.MODE_MONSTER:
                if (target.startsWith("thief") || target.startsWith("ghost")) {
                    List<Integer> enemies = world.data.ids("enemies", "id");
                    int enemy = enemies.isEmpty() ? 0 : enemies.get(0);
                    if (!BattleArea.wins(world.data, client.actor, new int[] {enemy})) {
                        BattleArea.sendBattle(client, 0, BattleArea.field(world, client), THIEF_NAME, enemy,
                                false, false, 0, false, 0, null);
                        break;
                    }
                    boolean levelUp = BattleArea.reward(client.actor, THIEF_EXP, THIEF_SILVER);
                    BattleArea.sendBattle(client, 0, BattleArea.field(world, client), THIEF_NAME, enemy,
                            false, true, THIEF_EXP, levelUp, THIEF_SILVER, new int[] {0, 0});
                    client.send(ActorLeaveDecoder.PROTOCOL_ID, new ByteWriter().writeUTF(target));
                    BattleArea.afterReward(world, client, false);
                }
                break;
            case ThiefCatchRequest.MODE_GRINDER:
                world.area(GrinderArea.class).attack(client, target);
                break;
            case ThiefCatchRequest.MODE_SIEGE:
                world.area(SiegeArea.class).attack(client, target);
                break;
            case ThiefCatchRequest.MODE_DARK_PVP:
                Actor rival = world.actor(target);
                if (rival != null && rival != client.actor) {
                    boolean won = BattleArea.beats(BattleArea.side(world.data, client.actor), BattleArea.side(world.data, rival));
                    // the council's round multiplier: ×2..×5 pay 1..4 energy for a win
                    int energy = won ? client.actor.roundMult - 1 : 0;
                    client.actor.energy += energy;
                    BattleArea.sendBattle(client, client.actor, 0, BattleArea.field(world, client), rival.nick, rival.roleId,
                            true, won, 0, false, 0, energy, new int[] {0, 0});
                    PlayerArea.sendPlayerInfo(client);
                }
                break;
            default:
                break;
        }
    }
}
