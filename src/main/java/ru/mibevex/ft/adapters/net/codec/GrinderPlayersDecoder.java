/*
 * Decodes the protocol 4700 fighter list: an int count, then that many fixed-layout rows. Each row
 * becomes a GrinderFighterBean, appended to GrinderPlayersMessage.fighters in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * The list of fighters. Protocol 4700.
 */
public final class GrinderPlayersDecoder implements MessageDecoder<GrinderPlayersMessage> {

    public static final int PROTOCOL_ID = 4700;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderPlayersMessage decode(ByteReader in) {
        GrinderPlayersMessage m = new GrinderPlayersMessage();
        // A count of zero or less skips the loop and leaves the fighter list empty.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            GrinderFighterBean f = new GrinderFighterBean();
            f.actorId = in.readUTF();
            f.name = in.readUTF();
            f.teamId = in.readInt();
            f.score = in.readInt();
            f.killing = in.readInt();
            f.kills = in.readInt();
            f.dead = in.readInt();
            f.protime = in.readInt();
            // Each row holds two strings, six ints, two longs for maxHp and hp, then two more
            // ints. Reading a wrong width here shifts every later field and row.
            f.maxHp = in.readLong();
            f.hp = in.readLong();
            f.honour = in.readInt();
            f.maxKilling = in.readInt();
            m.fighters.add(f);
        }
        return m;
    }
}
