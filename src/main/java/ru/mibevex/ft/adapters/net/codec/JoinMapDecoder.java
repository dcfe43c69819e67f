package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 304 JoinMap (вход / переход на локацию):
 * {@code mapId(int), x(int), y(int), kills(int), isDark(u8)}; при
 * {@code isDark == DARK} далее {@code sid(long), countryName(utf)};
 * в конце {@code cat(int)}.
 */
public final class JoinMapDecoder implements MessageDecoder<JoinMapMessage> {

    public static final int PROTOCOL_ID = 304;
    /**
     * Only this value adds sid and countryName; any other isDark skips them.
     */
    static final int DARK = 1;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public JoinMapMessage decode(ByteReader in) {
        JoinMapMessage m = new JoinMapMessage();
        m.mapId = in.readInt();
        m.x = in.readInt();
        m.y = in.readInt();
        m.kills = in.readInt();
        m.isDark = in.readUnsignedByte();
        if (m.isDark == DARK) {
            m.sid = in.readLong();
            m.countryName = in.readUTF();
        }
        // cat comes after the optional block, so it is read last whatever isDark is.
        m.cat = in.readInt();
        return m;
    }
}
