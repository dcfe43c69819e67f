/*
 * Builds outgoing message 1204, which carries a card-change mode and a money type. The constructor
 * stores both values without checking them, so any int is sent, not only the three MODE_
 * constants. encode writes them as two ints, mode first.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 1204 — смена карты: {@code mode} (0 ручной / 1 серия / 2 гарантированно)
 * + {@code moneyType}.
 */
public final class InnGameChangeCardRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1204;
    public static final int MODE_MANUAL = 0;
    public static final int MODE_SERIES = 1;
    public static final int MODE_GUARANTEED = 2;

    private final int mode;
    private final int moneyType;

    public InnGameChangeCardRequest(int mode, int moneyType) {
        this.mode = mode;
        this.moneyType = moneyType;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
        out.writeInt(moneyType);
    }
}
