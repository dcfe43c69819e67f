package ru.mibevex.ft.standin;

import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.mibevex.ft.adapters.net.codec.ContinentEnemyInfoRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.NamaiElder;

/**
 * The western continent's services: caravans between the elders' villages (5613), the blue
 * flame's exchange at the small pyramid (5596) and the card of a continent enemy (5557).
 * A caravan goes from the village the character stands in to one of up to three other villages,
 * {@link #LAUNCHES} a day, and travels {@link #TRAVEL_MS}; the blue flame takes a million silver,
 * a thousand magic crystals and 250 000 element energy from a hero on its map for the essence of
 * magic (BlueFlame.CONFIRM), the Namai item {@link #ESSENCE}, put in the bag.
 */
final class WestArea implements Area {

    static final int CARAVAN = 5613;
    static final int BLUE_FLAME = 5596;
    static final int LAUNCHES = 2;
    static final long TRAVEL_MS = 10 * 60_000L;
    static final int PYRAMID = 32105;
    static final long FLAME_SILVER = 1_000_000;
    static final int FLAME_CRYSTALS = 1_000;
    static final int FLAME_ENERGY = 250_000;
    static final int ESSENCE = 12017;
    /** Caravan results: done, and the ones the client reads as refusals. */
    static final int OK = 0, REFUSED = 2;
    /** Blue flame statuses: done, too far, not enough silver, magic crystals or element energy, no room in the bag. */
    static final int EXCHANGED = 0, FAR = 2, NO_SILVER = 4, NO_CRYSTALS = 5, NO_ENERGY = 6, BAG_FULL = 7;

    /** A character's caravan day. */
    static final class Caravans {
        int launched;
        String activeId = "";
        long startedAt;
        int from;
        int to;
    }

    private final World world;

    WestArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(CARAVAN, this::caravan);
        handlers.on(BLUE_FLAME, this::blueFlame);
        handlers.on(ContinentEnemyInfoRequest.PROTOCOL_ID, this::enemyInfo);
    }

    private static Caravans caravans(Actor actor) {
        if (actor.caravans == null) {
            actor.caravans = new Caravans();
        }
        return actor.caravans;
    }

    /** mode (0 the routes, 1 a launch), request, departure, destination. */
    private void caravan(Client client, ByteReader in) {
        int mode = in.readUnsignedByte();
        String requestId = in.readUTF();
        int departure = in.readInt();
        int destination = in.readInt();
        Caravans caravans = caravans(client.actor);
        long now = System.currentTimeMillis();
        if (!caravans.activeId.isEmpty() && now >= caravans.startedAt + TRAVEL_MS) {
            caravans.activeId = "";
        }
        List<Integer> villages = villages(departure);
        int result = OK;
        if (mode == 1) {
            if (client.actor.mapId != departure || !villages.contains(destination) || !caravans.activeId.isEmpty()
                    || caravans.launched >= LAUNCHES) {
                result = REFUSED;
            } else {
                caravans.launched++;
                caravans.activeId = UUID.randomUUID().toString();
                caravans.startedAt = now;
                caravans.from = departure;
                caravans.to = destination;
            }
        }
        boolean active = !caravans.activeId.isEmpty();
        ByteWriter out = new ByteWriter().writeByte(result).writeUTF(requestId).writeLong(now).writeInt(departure);
        out.writeByte(LAUNCHES - caravans.launched).writeByte(1).writeUTF(caravans.activeId);
        out.writeLong(active ? caravans.startedAt : 0).writeInt(active ? caravans.to : 0);
        out.writeInt(active ? caravans.from : 0).writeLong(active ? caravans.startedAt + TRAVEL_MS : 0);
        out.writeInt(villages.size());
        for (int village : villages) {
            // A route: its target, its reputation reward, and its two ends as nodes.
            out.writeInt(village).writeInt(100).writeInt(2);
            out.writeInt(departure).writeUTF(name(departure)).writeInt(village).writeUTF(name(village));
        }
        client.send(CARAVAN, out);
    }

    /** Up to three other maps of the game data with a village elder. */
    private List<Integer> villages(int departure) {
        List<Integer> villages = new ArrayList<>();
        for (int mapId : world.data.mapIds()) {
            if (mapId != departure && NamaiElder.hasElder(mapId) && villages.size() < 3) {
                villages.add(mapId);
            }
        }
        return villages;
    }

    private String name(int mapId) {
        GameData.MapRow map = world.data.map(mapId);
        return map == null ? "" : map.name;
    }

    /**
     * map, request: refused for distance, silver, magic crystals, element energy or bag room, in that order, or
     * paid for the essence.
     */
    private void blueFlame(Client client, ByteReader in) {
        int mapId = in.readInt();
        String requestId = in.readUTF();
        Actor actor = client.actor;
        int status = mapId != PYRAMID || actor.mapId != PYRAMID ? FAR
                : actor.silver < FLAME_SILVER ? NO_SILVER : actor.crystal < FLAME_CRYSTALS ? NO_CRYSTALS
                : actor.energy < FLAME_ENERGY ? NO_ENERGY
                : !BagArea.give(world.data, actor, ESSENCE, 1) ? BAG_FULL : EXCHANGED;
        if (status == EXCHANGED) {
            actor.silver -= FLAME_SILVER;
            actor.crystal -= FLAME_CRYSTALS;
            actor.energy -= FLAME_ENERGY;
            BagArea.sendBagAndGold(world.data, client);
        }
        client.send(BLUE_FLAME, new ByteWriter().writeByte(status).writeUTF(requestId).writeInt(mapId));
    }

    /**
     * server, id: the card of the location's monster with that id (LocationArea), else of the game
     * data's enemy with that id (the first enemy for an id it doesn't hold), on the character's map:
     * one of it, its health, attack and defence, and what its fall pays.
     */
    private void enemyInfo(Client client, ByteReader in) {
        String serverId = in.readUTF();
        String id = in.readUTF();
        List<JsonValue> enemies = ShopArea.rows(world.data, "enemies");
        LocationArea.Monster monster = world.area(LocationArea.class).monster(client.actor.mapId, id);
        JsonValue enemy = monster != null ? monster.enemy : enemies.isEmpty() ? null : enemies.get(0);
        for (JsonValue row : enemies) {
            if (String.valueOf(row.getInt("id")).equals(id)) {
                enemy = row;
            }
        }
        ByteWriter out = new ByteWriter().writeInt(client.actor.mapId).writeUTF(serverId).writeUTF(id);
        out.writeInt(enemy == null ? 0 : enemy.getInt("avatar", 0));
        out.writeUTF(enemy == null ? "" : enemy.getString("name", ""));
        long hp = enemy == null ? 0 : enemy.getInt("hp", 0);
        out.writeByte(1).writeLong(monster == null ? hp : monster.hp).writeLong(hp);
        out.writeLong(enemy == null ? 0 : enemy.getInt("atk", 0));
        out.writeLong(enemy == null ? 0 : enemy.getInt("def", 0));
        // maturity, no passive or active skills, the silver, experience and loot its fall pays (LocationArea)
        List<Integer> loot = enemy == null ? List.of() : LocationArea.loot(enemy);
        out.writeInt(0).writeUnsignedInt(0).writeUnsignedInt(0);
        out.writeLong(enemy == null ? 0 : LocationArea.silver(enemy));
        out.writeLong(enemy == null ? 0 : LocationArea.exp(enemy));
        out.writeUnsignedInt(loot.size());
        for (int item : loot) {
            out.writeInt(item);
        }
        client.send(ContinentEnemyInfoRequest.PROTOCOL_ID, out);
    }
}
