/*
 * Sends a gem id and a combine mode as two ints. MODE_ONE and MODE_ALL are the named mode values,
 * but the constructor passes any int through without checking it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 526: объединение камней. */
public final class CombineGemRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 526;

    public static final int MODE_ONE = 0;
    public static final int MODE_ALL = 1;

    private final int gemId;
    private final int mode;

    public CombineGemRequest(int gemId, int mode) {
        this.gemId = gemId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(gemId);
        out.writeInt(mode);
    }
}
