package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing protocol 524: {@code int roleId} + {@code int position} +
 * {@code int bagIndex}, 12-byte payload — inlay the stone at bag slot
 * {@code bagIndex} into slot {@code position}.
 */
public final class InlayStoneRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 524;

    private final int roleId;
    private final int position;
    private final int bagIndex;

    /**
     * Values are encoded as given; no range checks are applied here.
     */
    public InlayStoneRequest(int roleId, int position, int bagIndex) {
        this.roleId = roleId;
        this.position = position;
        this.bagIndex = bagIndex;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Written in constructor order: roleId, position, bagIndex, four bytes each for 12 in
        // total.
        out.writeInt(roleId);
        out.writeInt(position);
        out.writeInt(bagIndex);
    }
}
