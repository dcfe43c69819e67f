/*
 * Builds C2S 704, an operation on a tree chosen by an int mode that encode writes as the whole
 * body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Операция с деревом: C2S 704 {@code mode:int}.
 */
public final class TreeOperateRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 704;

    private final int mode;

    /**
     * No mode constants are defined here, and the value is stored unchecked.
     */
    public TreeOperateRequest(int mode) {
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
