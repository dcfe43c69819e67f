package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 519 — каталог обмен-магазина.
 * Payload: {@code unsigned byte count} + N×{@code (short id, short index, short num, int itemId, int needId, int needNum)}
 * + {@code int endTime}.
 */
public final class ExchangeShopCatalogDecoder implements MessageDecoder<ExchangeShopCatalogMessage> {

    public static final int PROTOCOL_ID = 519;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ExchangeShopCatalogMessage decode(ByteReader in) {
        ExchangeShopCatalogMessage m = new ExchangeShopCatalogMessage();
        // Unsigned, so the list holds 0 to 255 offers.
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            ExchangeShopOfferBean bean = new ExchangeShopOfferBean();
            // The first three fields are shorts stored in the bean's int fields.
            bean.id = in.readShort();
            bean.index = in.readShort();
            bean.num = in.readShort();
            bean.itemId = in.readInt();
            bean.needId = in.readInt();
            bean.needNum = in.readInt();
            m.list.add(bean);
        }
        // endTime follows the list, so a wrong count misaligns it.
        m.endTime = in.readInt();
        return m;
    }
}
