/*
 * Sends the bag cleanup target as the whole body, written with writeByte rather than writeInt.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 509: уплотнить рюкзак. */
public final class CleanupBagRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 509;

    private final int target;

    public CleanupBagRequest(int target) {
        this.target = target;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeByte(target);
    }
}
