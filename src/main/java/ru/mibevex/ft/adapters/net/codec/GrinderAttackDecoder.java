/*
 * Decodes a 4701 reply into a GrinderAttackMessage by reading two id strings and then two long
 * damage values, attacker before defender each time.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 4701} — a grinder attack. Carries only actor ids and damage. */
public final class GrinderAttackDecoder implements MessageDecoder<GrinderAttackMessage> {

    public static final int PROTOCOL_ID = 4701;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GrinderAttackMessage decode(final ByteReader in) {
        final GrinderAttackMessage m = new GrinderAttackMessage();
        m.attackerId = in.readUTF();
        m.defenderId = in.readUTF();
        // The damage fields follow both ids; swapping the read order would pair each value with
        // the wrong side.
        m.attackerDamage = in.readLong();
        m.defenderDamage = in.readLong();
        return m;
    }
}
