package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 3103 — урожай на {@code position} ({@code type=0}) или сброс кулдауна ({@code type=1}).
 * payload = (int position, int type).
 */
public final class FarmCompleteRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3103;
    /** {@code type=1} — сброс кулдауна. */
    public static final int CLEAR_COOLDOWN = 1;
    public static final int HARVEST = 0;

    private final int position;
    private final int type;

    /**
     * The constructor order matches the wire order.
     */
    public FarmCompleteRequest(int position, int type) {
        this.position = position;
        this.type = type;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // position comes before type. HARVEST and CLEAR_COOLDOWN are the defined values, but any
        // int is sent unchanged.
        out.writeInt(position);
        out.writeInt(type);
    }
}
