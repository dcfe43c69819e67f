/*
 * Encodes protocol 1305 with a one-int body: 1 shows the pet and 0 hides it. No pet id is sent.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос protocol 1305 — показать или скрыть пета. */
public final class PetShowRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1305;
    private final int showType;

    public PetShowRequest(boolean show) {
        // The flag is converted to 1 or 0 here, so encode writes a fixed int.
        this.showType = show ? 1 : 0;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(showType);
    }
}
