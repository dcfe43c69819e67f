/*
 * Builds outgoing message 1203, which starts a game with a mode and a money type. Both values are
 * kept as given, and encode writes them as two ints, mode then moneyType. InnGameInitDecoder reads
 * incoming messages under the same id.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 1203 — старт игры. {@code mode}: {@link #MODE_GESTURE} или
 * {@link #MODE_BUY_WIN}; {@code moneyType} — тип валюты.
 */
public final class InnGameNormalStartRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1203;
    public static final int MODE_GESTURE = 0;
    public static final int MODE_BUY_WIN = 1;

    private final int mode;
    private final int moneyType;

    public InnGameNormalStartRequest(int mode, int moneyType) {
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
