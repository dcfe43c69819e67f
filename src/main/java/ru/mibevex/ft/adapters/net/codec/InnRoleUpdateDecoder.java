/*
 * Reads message 1200 into two parallel arrays sized by a leading count, followed by a trailing
 * endTime.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 1200 InnRoleUpdate — статусы магов таверны.
 * Формат: {@code [int count, count×(int mageId, byte enabled), int endTime]}.
 */
public final class InnRoleUpdateDecoder implements MessageDecoder<InnRoleUpdateMessage> {

    public static final int PROTOCOL_ID = 1200;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public InnRoleUpdateMessage decode(ByteReader in) {
        InnRoleUpdateMessage m = new InnRoleUpdateMessage();
        // One count sizes both arrays, so index i in mageIds and index i in enabled describe the
        // same mage. A count of 0 gives empty arrays and goes straight to endTime.
        int n = in.readInt();
        m.mageIds = new int[n];
        m.enabled = new boolean[n];
        for (int i = 0; i < n; i++) {
            m.mageIds[i] = in.readInt();
            // Only a byte equal to 1 means enabled; 0, 2 or any other value reads as false.
            m.enabled[i] = in.readUnsignedByte() == 1;
        }
        m.endTime = in.readInt();
        return m;
    }
}
