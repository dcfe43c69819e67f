/*
 * Wraps one exchange shop id for protocol 518. Encode writes it as a single int, so the body is
 * four bytes and the id is sent exactly as given to the constructor.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос покупки в магазине обмена.
 * Протокол 518.
 */
public final class BuyExchangeShopRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 518;

    private final int id;

    public BuyExchangeShopRequest(int id) {
        this.id = id;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(id);
    }
}
