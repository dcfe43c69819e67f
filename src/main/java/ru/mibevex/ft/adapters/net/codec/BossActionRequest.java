/*
 * Builds the outgoing boss action for protocol 2102. The constructor stores one mode, normally one
 * of the MODE_ constants, and encode writes it as a single int. The mode is not checked, so any
 * int given is sent as is.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Действие с боссом.
 * Протокол 2102.
 */
public final class BossActionRequest implements OutgoingRequest {

    /** Режимы действия с боссом. */
    public static final int MODE_ATTACK = 0;
    public static final int MODE_CLEAR_CD = 1;
    public static final int MODE_BOOST = 2;
    public static final int MODE_EXIT = 3;

    public static final int PROTOCOL_ID = 2102;

    private final int mode;

    public BossActionRequest(int mode) {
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
