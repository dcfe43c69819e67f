/*
 * Builds the outgoing request with protocol id 2201 that acts on one mail. The mode constants
 * choose between reading it, claiming its attachment or deleting it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MailActionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 2201;

    /** Read the mail. */
    public static final int MODE_READ = 0;
    /** Claim the attachment. */
    public static final int MODE_CLAIM = 1;
    /** Delete the mail. */
    public static final int MODE_DELETE = 2;

    private final int id;
    private final int mode;

    public MailActionRequest(int id, int mode) {
        this.id = id;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(id);
        // The mode goes out as a four-byte int after the mail id. For example, claiming mail 7
        // writes the int 7 and then the int 1. The constructor accepts any int as the mode.
        out.writeInt(mode);
    }
}
