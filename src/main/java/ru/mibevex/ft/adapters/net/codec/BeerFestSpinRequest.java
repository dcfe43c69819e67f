/*
 * Builds the spin request, whose payload is only the mode as a single int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос розыгрыша (код 5511).
 */
public final class BeerFestSpinRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5511;

    /** {@link #MODE_ONE} или {@link #MODE_TEN}. */
    private final int mode;

    public BeerFestSpinRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter payload) {
        // Any int given to the constructor is written as is; the named modes are 0 and 1.
        payload.writeInt(mode);
    }

    public static final int MODE_ONE = 0;
    public static final int MODE_TEN = 1;

}
