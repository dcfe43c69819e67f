/*
 * Reads protocol 523 as an int count followed by that many special-offer records of eleven ints
 * and one long, 52 bytes each, passed to ShopSpecial in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ShopSpecial;

/** protocolId 523: пакет специальных товаров магазина. */
public final class ShopUpdateDecoder implements MessageDecoder<ShopUpdateMessage> {
    public static final int PROTOCOL_ID = 523;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public ShopUpdateMessage decode(ByteReader in) {
        ShopUpdateMessage m = new ShopUpdateMessage();
        // count is not bounded against the bytes left; zero or negative yields an empty list.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            m.items.add(new ShopSpecial(
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readLong()));
        }
        return m;
    }
}
