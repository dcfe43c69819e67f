package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Дарит цветы: {@code 3901} = {@code UTF(actorId)} → {@code int(mode)}.
 * Пустая строка вместо {@code null} у {@code actorId}.
 */
public final class FlowerGiftRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3901;

    /** Открыть окно цветов. */
    public static final int OPEN = -1;

    private final String actorId;
    private final int mode;

    public FlowerGiftRequest(String actorId, int mode) {
        // Null becomes an empty string, so encode never passes null to writeUTF.
        this.actorId = actorId == null ? "" : actorId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(actorId);
        // mode follows the id as one int. OPEN (-1) is one of its values.
        out.writeInt(mode);
    }
}
