/*
 * Decodes a shop page under protocol 5404. It reads the page, the page count, the credit, and a
 * counted list of slots of four ints each, then an optional category byte.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.AuctionShopSlot;

public final class AuctionShopDecoder implements MessageDecoder<AuctionShopMessage> {

    public static final int PROTOCOL_ID = 5404;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public AuctionShopMessage decode(ByteReader in) {
        AuctionShopMessage message = new AuctionShopMessage();
        message.page = in.readInt();
        message.totalPages = in.readInt();
        message.credit = in.readInt();
        int count = in.readInt();
        List<AuctionShopSlot> items =
                new ArrayList<>(Math.max(Math.min(count, in.bytesAvailable()), 0));
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the four reads fill the AuctionShopSlot
            // parameters in wire order.
            items.add(new AuctionShopSlot(in.readInt(), in.readInt(), in.readInt(), in.readInt()));
        }
        message.items = items;
        // Байт категории необязателен; без него категория равна 0.
        message.category = in.bytesAvailable() > 0 ? in.readByte() : 0;
        return message;
    }
}
