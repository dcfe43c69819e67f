package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing protocol 1209: {@code int mode} + {@code int mageId}, 8-byte
 * payload. One protocol serves tavern hiring ({@link #MODE_TAVERN}), tavern
 * refresh ({@link #MODE_TAVERN_REFRESH}) and the hall of fame
 * ({@link #MODE_HALL_OF_FAME}).
 */
public final class HireRoleRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1209;
    /**
     * All three actions share protocol 1209, so this int alone tells them apart.
     */
    public static final int MODE_TAVERN_REFRESH = 0;
    public static final int MODE_TAVERN = 1;
    public static final int MODE_HALL_OF_FAME = 2;

    private final int mode;
    private final int mageId;

    public HireRoleRequest(int mode, int mageId) {
        this.mode = mode;
        this.mageId = mageId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // mode goes first, then mageId, four bytes each for eight in total.
        out.writeInt(mode);
        out.writeInt(mageId);
    }
}
