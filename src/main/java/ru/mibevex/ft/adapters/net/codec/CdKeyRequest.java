/*
 * Sends a CD-key activation on protocol 3602 as the activity id int followed by the code as a UTF
 * string. Both values are taken unchanged from the constructor and written in that fixed order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос активации CD-ключа.
 * Протокол 3602.
 */
public final class CdKeyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3602;

    private final int activityId;
    private final String code;

    public CdKeyRequest(int activityId, String code) {
        this.activityId = activityId;
        this.code = code;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(activityId);
        out.writeUTF(code);
    }
}
