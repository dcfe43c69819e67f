/*
 * Decodes a 5102 reply into a SiegePlayersMessage: a count, then that many actor records in a
 * fixed field order, each appended to the message's actors list in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decoder для 5102. */
public final class SiegePlayersDecoder implements MessageDecoder<SiegePlayersMessage> {
    public static final int PROTOCOL_ID = 5102;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override
    public SiegePlayersMessage decode(ByteReader in) {
        SiegePlayersMessage m = new SiegePlayersMessage();
        // Count prefix. Zero or a negative value leaves the list empty, because the loop never
        // runs.
        int n = in.readInt();
        for (int k = 0; k < n; k++) {
            SiegeActorBean a = new SiegeActorBean();
            a.actorId = in.readUTF();
            a.teamId = in.readUnsignedByte();
            a.con = in.readInt();
            a.maxHp = in.readLong();
            a.hp = in.readLong();
            a.show = in.readUnsignedByte();
            m.actors.add(a);
        }
        return m;
    }
}
