/*
 * Carries one cell index for protocol 1909, which encode writes as a single int. The index is not
 * range-checked here, so any int given to the constructor is sent unchanged.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос покупки ячейки по индексу.
 * Протокол 1909.
 */
public final class BuyKeyCellRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1909;

    private final int index;

    public BuyKeyCellRequest(int index) {
        this.index = index;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(index);
    }
}
