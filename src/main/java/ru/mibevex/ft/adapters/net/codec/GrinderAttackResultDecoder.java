/*
 * Turns a protocol 4702 body into a GrinderAttackResultMessage by reading two strings and then two
 * ints. The decoder holds no state, so one instance can decode every packet.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Result of a duel between two actors. Protocol 4702.
 */
public final class GrinderAttackResultDecoder implements MessageDecoder<GrinderAttackResultMessage> {

    public static final int PROTOCOL_ID = 4702;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderAttackResultMessage decode(ByteReader in) {
        GrinderAttackResultMessage m = new GrinderAttackResultMessage();
        // Reads follow the wire order: attacker id, defender id, attacker result, defender result.
        // Reordering any read shifts every later value.
        m.attackerId = in.readUTF();
        m.defenderId = in.readUTF();
        m.attackerResult = in.readInt();
        m.defenderResult = in.readInt();
        return m;
    }
}
