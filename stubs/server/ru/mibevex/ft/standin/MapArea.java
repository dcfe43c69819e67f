package ru.mibevex.ft.standin;

import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ActorJoinDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorLeaveDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorMoveDecoder;
import ru.mibevex.ft.adapters.net.codec.ActorMoveRequest;
import ru.mibevex.ft.adapters.net.codec.GlobalMapAccessDecoder;
import ru.mibevex.ft.adapters.net.codec.GlobalMapAccessRequest;
import ru.mibevex.ft.adapters.net.codec.JoinMapDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInfoDecoder;
import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.adapters.net.codec.MapJoinRequest;
import ru.mibevex.ft.adapters.net.codec.MapTestJoinRequest;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.service.NamaiNavigator;

/**
 * Maps: entering one (JoinMap 304 and the roster 302), moving on it, and the joins, moves and
 * leaves the other players on the same map see (300, 303, 301; on a location, the one leaving is
 * removed from its combat too, 5552), and which global maps are open for travel (5530).
 */
final class MapArea implements Area {

    static final String NO_MAP = "Эта карта недоступна";

    private final World world;

    MapArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(ActorMoveRequest.PROTOCOL_ID, this::move);
        handlers.on(MapTestJoinRequest.PROTOCOL_ID, this::invite);
        handlers.on(MapJoinRequest.PROTOCOL_ID, this::join);
        handlers.on(GlobalMapAccessRequest.PROTOCOL_ID, this::globalMaps);
    }

    /** The world is entered on the character's own map and position. */
    @Override
    public void enter(Client client) {
        join(client, client.actor.mapId, client.actor.x, client.actor.y);
    }

    @Override
    public void left(Client client) {
        sendLeave(client);
    }

    /** The character's new position (a character away is back); the others on the map see it walk there. */
    private void move(Client client, ByteReader in) {
        if (!client.inWorld) {
            return;
        }
        client.actor.x = in.readInt();
        client.actor.y = in.readInt();
        world.area(HeroArea.class).endAfk(client);
        ByteWriter out = new ByteWriter();
        out.writeUTF(client.actor.id);
        out.writeInt(client.actor.x);
        out.writeInt(client.actor.y);
        byte[] body = out.toByteArray();
        for (Client other : world.others(client)) {
            other.send(ActorMoveDecoder.PROTOCOL_ID, body);
        }
    }

    /** A map the client wants to go to: it is invited to load it, then asks to join (304). */
    private void invite(Client client, ByteReader in) {
        int mapId = in.readInt();
        if (!client.inWorld || world.data.map(mapId) == null) {
            client.alert(NO_MAP);
            return;
        }
        client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(mapId).writeInt(0));
    }

    /** The client has loaded a map: the character moves there, to the map's born point. */
    private void join(Client client, ByteReader in) {
        int mapId = in.readInt();
        GameData.MapRow map = world.data.map(mapId);
        if (!client.inWorld || map == null) {
            client.alert(NO_MAP);
            return;
        }
        if (mapId == client.actor.mapId) {
            // The same map loaded again: the character stays where it is.
            join(client, mapId, client.actor.x, client.actor.y);
        } else {
            world.area(HeroArea.class).endAfk(client);
            sendLeave(client);
            join(client, mapId, map.bornX, map.bornY);
        }
        // A location of the global maps shows its monsters (LocationArea).
        if (world.data.location(mapId)) {
            world.area(LocationArea.class).snapshot(client);
        }
        // The boss's lair shows the boss (BossArea).
        world.area(BossArea.class).arrived(client, mapId);
    }

    /**
     * Every global map of the game data is open. The western flags follow the data: with ports to
     * depart to, the west is open (1) and departures are allowed (8) to those ports; the sail NPC
     * (110) shows (2) when the data holds it, the harbor's canoe navigator (0x20) when it holds the
     * harbor.
     */
    private void globalMaps(Client client, ByteReader in) {
        ByteWriter out = new ByteWriter();
        out.writeInt(world.data.globalMapIds().size());
        for (int id : world.data.globalMapIds()) {
            out.writeInt(id);
        }
        List<Integer> ports = world.data.ports();
        int west = ports.isEmpty() ? 0 : 1 | 8;
        if (world.data.row("npcs", "id", 110) != null) {
            west |= 2;
        }
        if (!ports.isEmpty() && world.data.map(NamaiNavigator.HARBOR) != null) {
            west |= 0x20;
        }
        out.writeByte(west);
        out.writeInt(ports.size());
        for (int port : ports) {
            out.writeInt(port);
        }
        client.send(GlobalMapAccessDecoder.PROTOCOL_ID, out);
    }

    /** The character as it is now (its level) to the others on its map. */
    static void sendJoin(World world, Client client) {
        byte[] joined = actorInfo(new ByteWriter().writeInt(client.actor.mapId), client.actor).toByteArray();
        for (Client other : world.others(client)) {
            other.send(ActorJoinDecoder.PROTOCOL_ID, joined);
        }
    }

    /** The character onto {@code mapId} at x, y: JoinMap and the roster to it, its join to the others there. */
    void join(Client client, int mapId, int x, int y) {
        Actor actor = client.actor;
        actor.mapId = mapId;
        actor.x = x;
        actor.y = y;
        // JoinMap: map, position, kills, not the dark world, no title.
        client.send(JoinMapDecoder.PROTOCOL_ID, new ByteWriter()
                .writeInt(mapId).writeInt(x).writeInt(y).writeInt(0).writeByte(0).writeInt(0));
        List<Client> others = world.others(client);
        ByteWriter roster = new ByteWriter().writeInt(mapId).writeInt(others.size());
        for (Client other : others) {
            actorInfo(roster, other.actor);
        }
        client.send(MapInfoDecoder.PROTOCOL_ID, roster);
        sendJoin(world, client);
    }

    void sendLeave(Client client) {
        byte[] body = new ByteWriter().writeUTF(client.actor.id).toByteArray();
        byte[] despawn = LocationArea.despawn(client.actor.mapId, client.actor.id).toByteArray();
        for (Client other : world.others(client)) {
            other.send(ActorLeaveDecoder.PROTOCOL_ID, body);
            if (world.data.location(client.actor.mapId)) {
                other.send(LocationArea.DESPAWN, despawn);
            }
        }
    }

    /** A character as the client's ActorInfoBean reads it. */
    static ByteWriter actorInfo(ByteWriter out, Actor actor) {
        out.writeUTF(actor.nick);
        out.writeUTF(actor.id);
        // fame rank
        out.writeByte(0);
        out.writeInt(actor.level);
        out.writeInt(actor.x);
        out.writeInt(actor.y);
        // The avatar is looked up from the role.
        out.writeInt(actor.roleId);
        // no pet (-1), wings 0, no car (-1), speed 0
        out.writeInt(-1);
        out.writeInt(0);
        out.writeInt(-1);
        out.writeInt(0);
        // no guild, so its id and name are left out
        out.writeInt(0);
        // state (2: away, AfkArea), kills, the dark world flag (DarkWorldArea), title
        out.writeInt(actor.afk ? 2 : 0);
        out.writeInt(0);
        DarkWorldArea.writeDark(out, actor);
        out.writeInt(0);
        return out;
    }
}
