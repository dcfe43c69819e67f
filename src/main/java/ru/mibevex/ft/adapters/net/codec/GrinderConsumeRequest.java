/*
 * Sends a single int mode under protocol 4703. The answering counters arrive through
 * GrinderBoostDecoder, which uses the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Boost/recover consume in a Grinder session, protocol 4703. Modes:
 * -1 LEAVE, 0 INSPIRE, 1 RECOVER, 2 INSPIRE_TEN.
 */
public final class GrinderConsumeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4703;

    public static final int MODE_LEAVE = -1;
    public static final int MODE_INSPIRE = 0;
    public static final int MODE_RECOVER = 1;
    public static final int MODE_INSPIRE_TEN = 2;

    /**
     * The constructor accepts any int and does not check it against the four MODE constants.
     */
    private final int mode;

    public GrinderConsumeRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The body is exactly one int, so MODE_LEAVE goes out as -1 and MODE_INSPIRE_TEN as 2.
        out.writeInt(mode);
    }
}
