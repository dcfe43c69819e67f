/*
 * Encodes protocol 1701, which asks to raise one node's level. Its body is a single int naming the
 * node.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Команда 1701: повышение уровня одного узла Magic Position. */
public final class MagicPositionLevelupRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1701;

    private final int node;

    public MagicPositionLevelupRequest(int node) { this.node = node; }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) { out.writeInt(node); }
}
