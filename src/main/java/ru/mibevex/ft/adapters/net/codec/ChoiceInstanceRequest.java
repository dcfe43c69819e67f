/*
 * Carries one instance id and writes it as a single int, so the request body is exactly one int
 * long.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 2801: выбор инстанции. */
public final class ChoiceInstanceRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 2801;

    private final int insId;

    public ChoiceInstanceRequest(int insId) {
        this.insId = insId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(insId);
    }
}
