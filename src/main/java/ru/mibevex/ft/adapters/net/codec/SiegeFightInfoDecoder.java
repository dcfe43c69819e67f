/*
 * Decodes the reply to SiegeFightInfoRequest under the same protocol id 5107: two longs, two UTF
 * names and an int winner, in that fixed order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** protocolId 5107: детали поединка — дата (секунды сервера), обе стороны, результат. */
public final class SiegeFightInfoDecoder implements MessageDecoder<SiegeFightInfoMessage> {
    public static final int PROTOCOL_ID = 5107;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public SiegeFightInfoMessage decode(ByteReader in) {
        SiegeFightInfoMessage m = new SiegeFightInfoMessage();
        m.fightId = in.readLong();
        // dateSeconds is kept as read, with no conversion to other units.
        m.dateSeconds = in.readLong();
        m.attackerName = in.readUTF();
        m.defenderName = in.readUTF();
        m.winner = in.readInt();
        return m;
    }
}
