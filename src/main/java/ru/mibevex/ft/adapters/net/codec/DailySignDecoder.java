/*
 * Decodes the daily sign state as two ints, the sign count and then the sign flag. There are no
 * length checks, so a short body is handled however ByteReader.readInt handles it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S2C 2600: состояние календаря ежедневных бонусов. */
public final class DailySignDecoder implements MessageDecoder<DailySignMessage> {

    public static final int PROTOCOL_ID = 2600;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public DailySignMessage decode(ByteReader in) {
        DailySignMessage m = new DailySignMessage();
        m.signTimes = in.readInt();
        m.signFlag = in.readInt();
        return m;
    }
}
