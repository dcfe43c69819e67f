/*
 * Builds the 5101 siege command, whose body is a single int mode. The MODE_ constants name the
 * values 0 to 4, but the constructor accepts any int and sends it unchanged.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 5101. */
public final class SiegeRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 5101;
    public static final int MODE_JOIN = 0;
    public static final int MODE_CLEAR_DEATH_CD = 1;
    public static final int MODE_LEAVE = 2;
    public static final int MODE_UNLOCK_FIGHT_VIEW = 3;
    public static final int MODE_CLEAR_BOSS_CD = 4;

    private final int mode;

    public SiegeRequest(int mode) { this.mode = mode; }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public void encode(ByteWriter out) {
        out.writeInt(mode);
    }
}
