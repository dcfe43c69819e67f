/*
 * Builds outgoing message 1513, whose body is the single int mode, written without checks.
 * LabaResultDecoder reads incoming messages under the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 1513 InnLabaStart — старт слотов. Тело: {@code int mode}.
 */
public final class LabaStartRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1513;

    private final int mode;

    public LabaStartRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
    }
}
