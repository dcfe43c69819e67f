/*
 * Request 5000 whose encode writes nothing, so the outgoing body is empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 5000: запрос без тела. */
public final class FightPointRequest implements OutgoingRequest {

    /**
     * The same id 5000 is read on the incoming side by FightPointDecoder.
     */
    public static final int PROTOCOL_ID = 5000;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
    }
}
