/*
 * Decodes a 5311 shop page into a GmgShopListMessage. It reads the page, the page count and
 * credits, then a counted list of item records read in a fixed order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes {@code 5311} — a page of the GMG shop. */
public final class GmgShopListDecoder implements MessageDecoder<GmgShopListMessage> {

    public static final int PROTOCOL_ID = 5311;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GmgShopListMessage decode(final ByteReader in) {
        final GmgShopListMessage m = new GmgShopListMessage();
        m.page = in.readInt();
        m.maxPage = in.readInt();
        m.credits = in.readLong();
        // The item count comes after credits. Zero or a negative count yields an empty items list.
        final int n = in.readInt();
        for (int i = 0; i < n; i++) {
            final GmgShopItemBean it = new GmgShopItemBean();
            it.shopItemId = in.readInt();
            it.itemId = in.readInt();
            it.num = in.readInt();
            // price is the only long in each record; reading it with a different width would
            // misalign every later field.
            it.price = in.readLong();
            it.dayLimit = in.readInt();
            it.dayBought = in.readInt();
            it.enable = in.readInt();
            m.items.add(it);
        }
        return m;
    }
}
