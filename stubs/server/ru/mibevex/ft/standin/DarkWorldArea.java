package ru.mibevex.ft.standin;

import ru.mibevex.ft.adapters.net.codec.ActorUpdateDecoder;
import ru.mibevex.ft.adapters.net.codec.CrossRealmRequest;
import ru.mibevex.ft.adapters.net.codec.DarkWorldStateDecoder;
import ru.mibevex.ft.adapters.net.codec.DarkWorldStateRequest;
import ru.mibevex.ft.adapters.net.codec.MageCouncilStateDecoder;
import ru.mibevex.ft.adapters.net.codec.VitDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * The dark world (3613, 5503): a character steps in (for 5 vitality) and out of it where it stands (its flag
 * travels in its ActorInfo, sent to it and the map as ActorUpdate 315), with a mode and a round
 * multiplier (1..5) chosen inside; its status (5503) counts who is in it. The mage council (5501), where
 * the multiplier is chosen, sits while the character is in the dark world.
 */
final class DarkWorldArea implements Area {

    static final String COUNTRY = "Тёмный мир";
    static final int FREE_MINUTES = 60;
    /** The vitality a step in costs, as the client's entry confirm says. */
    static final int ENTRY_VIT = 5;

    private final World world;

    DarkWorldArea(World world) {
        this.world = world;
    }

    @Override
    public void register(Handlers handlers) {
        handlers.on(CrossRealmRequest.PROTOCOL_ID, this::crossRealm);
        handlers.on(DarkWorldStateRequest.PROTOCOL_ID, (client, in) -> sendState(client));
    }

    @Override
    public void enter(Client client) {
        sendCouncil(client);
    }

    private static void sendCouncil(Client client) {
        client.send(MageCouncilStateDecoder.PROTOCOL_ID, new ByteWriter().writeByte(client.actor.dark ? 1 : 0));
    }

    /** ActorInfo's dark flag: 1 with a server id and the country's name, or 0 alone. */
    static void writeDark(ByteWriter out, Actor actor) {
        out.writeByte(actor.dark ? 1 : 0);
        if (actor.dark) {
            out.writeLong(0).writeUTF(COUNTRY);
        }
    }

    /** mode: 0 in, 1 out, 10+ the mode chosen (0..3), 20+ the multiplier less one. */
    private void crossRealm(Client client, ByteReader in) {
        int mode = in.readInt();
        Actor actor = client.actor;
        if (mode == CrossRealmRequest.MODE_ENTER && !actor.dark) {
            if (actor.vit < ENTRY_VIT) {
                client.alert(BattleArea.NO_VIT);
                return;
            }
            actor.vit -= ENTRY_VIT;
            client.send(VitDecoder.PROTOCOL_ID, new ByteWriter().writeInt(actor.vit).writeInt(actor.vitBuyTimes));
        }
        if (mode == CrossRealmRequest.MODE_ENTER || mode == CrossRealmRequest.MODE_LEAVE) {
            actor.dark = mode == CrossRealmRequest.MODE_ENTER;
            actor.darkMode = 0;
            actor.roundMult = 1;
            byte[] update = MapArea.actorInfo(new ByteWriter(), actor).toByteArray();
            client.send(ActorUpdateDecoder.PROTOCOL_ID, update);
            for (Client other : world.others(client)) {
                other.send(ActorUpdateDecoder.PROTOCOL_ID, update);
            }
            sendCouncil(client);
        } else if (mode >= CrossRealmRequest.MODE_ROUND_MULT && mode < CrossRealmRequest.MODE_ROUND_MULT + 5) {
            actor.roundMult = mode - CrossRealmRequest.MODE_ROUND_MULT + 1;
        } else if (mode >= CrossRealmRequest.MODE_DARK_MODE && mode <= CrossRealmRequest.MODE_DARK_MODE + 3) {
            actor.darkMode = mode - CrossRealmRequest.MODE_DARK_MODE;
        }
        // The visit: its mode (-1 outside) and multiplier.
        client.send(CrossRealmRequest.PROTOCOL_ID, new ByteWriter().writeInt(actor.dark ? actor.darkMode : -1)
                .writeInt(actor.roundMult));
    }

    /** Cat 0, level 1, 100 points to the next, no bonuses, the free minutes, who is inside. */
    private void sendState(Client client) {
        int inside = 0;
        for (Client other : world.inWorld()) {
            inside += other.actor.dark ? 1 : 0;
        }
        ByteWriter out = new ByteWriter().writeInt(0).writeInt(1).writeInt(100);
        for (int i = 0; i < 10; i++) {
            out.writeInt(0);
        }
        out.writeInt(FREE_MINUTES).writeInt(inside);
        client.send(DarkWorldStateDecoder.PROTOCOL_ID, out);
    }
}
