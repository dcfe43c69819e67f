/*
 * Request 5572 sending an attempt id string, an int mode and a long clickAt, in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class FishingResolveRequest implements OutgoingRequest {
    private final String attemptId;
    private final int mode;
    private final long clickAt;

    public FishingResolveRequest(String attemptId, int mode, long clickAt) {
        this.attemptId = attemptId;
        this.mode = mode;
        this.clickAt = clickAt;
    }

    /**
     * Its id lies between the start request (5571) and the item-use request (5573).
     */
    @Override public int protocolId() { return 5572; }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(attemptId);
        out.writeInt(mode);
        // clickAt takes 8 bytes on the wire, unlike mode's 4.
        out.writeLong(clickAt);
    }
}
