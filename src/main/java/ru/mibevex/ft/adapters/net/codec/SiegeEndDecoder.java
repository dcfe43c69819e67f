/*
 * Reads protocol 5108 as an int mode followed by a UTF guild name, with no length or value checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** protocolId 5108: конец осады, mode и guildName. */
public final class SiegeEndDecoder implements MessageDecoder<SiegeEndMessage> {
    public static final int PROTOCOL_ID = 5108;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public SiegeEndMessage decode(ByteReader in) {
        SiegeEndMessage m = new SiegeEndMessage();
        m.mode = in.readInt();
        m.guildName = in.readUTF();
        return m;
    }
}
