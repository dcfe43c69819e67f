/*
 * Reads protocol 1518 as two UTF strings, guild id then guild name, with no further checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** protocolId 1518: гильдия-владелец. */
public final class SiegeOwnerDecoder implements MessageDecoder<SiegeOwnerMessage> {
    public static final int PROTOCOL_ID = 1518;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public SiegeOwnerMessage decode(ByteReader in) {
        SiegeOwnerMessage m = new SiegeOwnerMessage();
        m.guildId = in.readUTF();
        m.guildName = in.readUTF();
        return m;
    }
}
