package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.MapInviteDecoder;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * A fighter of a fight held on its own map (the grinder, the siege): its character, its side and
 * health, and the map it came from and goes back to.
 */
class MapFighter {

    /** Full health. */
    static final long HP = 1_000;

    final Actor actor;
    final int team;
    final int returnMap;
    long hp = HP;

    MapFighter(Actor actor, int team) {
        this.actor = actor;
        this.team = team;
        this.returnMap = actor.mapId;
    }

    /** Off the fight's map: back to the map the fighter came from, or to the start map when that is gone. */
    void sendBack(World world, Client client) {
        sendBack(world, client, returnMap);
    }

    /** Invites {@code client} back to {@code returnMap}, or to the start map when that map is gone. */
    static void sendBack(World world, Client client, int returnMap) {
        int back = world.data.map(returnMap) != null ? returnMap : world.data.startMap().id;
        client.send(MapInviteDecoder.PROTOCOL_ID, new ByteWriter().writeInt(back).writeInt(0));
    }
}
