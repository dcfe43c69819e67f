/*
 * Serialises one canoe action on protocol 5640, the same id whose replies CanoeDecoder reads. All
 * seven values are fixed at construction and sent without checks.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Исходящее действие каноэ — протокол {@code 5640}:
 * {@code byte kind, UTF token, byte paid (1/0), int tick, int x, int y, long sentAt}.
 */
public final class CanoeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5640;

    private final int kind;
    private final String token;
    private final boolean paid;
    private final int tick;
    private final int x;
    private final int y;
    private final long sentAt;

    public CanoeRequest(int kind, String token, boolean paid, int tick, int x, int y, long sentAt) {
        this.kind = kind;
        this.token = token;
        this.paid = paid;
        this.tick = tick;
        this.x = x;
        this.y = y;
        this.sentAt = sentAt;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Each write returns the writer, which lets the calls chain. paid becomes one byte, 1 or
        // 0. For example, a paid action at tick 12 at point 3,4 writes kind, token, 1, 12, 3, 4,
        // then sentAt.
        out.writeByte(kind)
                .writeUTF(token)
                .writeByte(paid ? 1 : 0)
                .writeInt(tick)
                .writeInt(x)
                .writeInt(y)
                .writeLong(sentAt);
    }
}
