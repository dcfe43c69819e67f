/*
 * Asks the server to reset the upgrade timer. Only the protocol id matters, because encode writes
 * nothing and the body is empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 514 - сбросить таймер улучшения. */
public final class ClearUpgradeTimeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 514;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // пустое тело - 0 байт полезной нагрузки
    }
}
