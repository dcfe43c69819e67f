/*
 * Encodes protocol 323, whose body is one int position.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Команда 323: уничтожение по позиции. */
public final class MagicDestroyRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 323; private final int position;
    public MagicDestroyRequest(int position) { this.position = position; }
    @Override public int protocolId() { return PROTOCOL_ID; }
    /**
     * The position is written as a four-byte int.
     */
    @Override public void encode(ByteWriter out) { out.writeInt(position); }
}
