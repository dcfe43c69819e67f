/*
 * Builds C2S 705, which waters a friend's tree; encode writes the owner id as its single UTF
 * string.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Полить дерево друга: C2S 705 {@code ownerId:UTF}. */
public final class TreeFriendWaterRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 705;

    private final String ownerId;

    public TreeFriendWaterRequest(String ownerId) {
        // Null is swapped for an empty string, so encode never passes null to writeUTF.
        this.ownerId = ownerId == null ? "" : ownerId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(ownerId);
    }
}
