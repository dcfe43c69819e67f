/*
 * Decodes garden shop state: a long activeDate, an int creditPoints, then an int count of items.
 * Each item is read as five ints in the order id, itemId, num, price, canBuy. Its protocol id
 * equals GardenShopStateRequest's, so both directions use one number.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class GardenShopDecoder implements MessageDecoder<GardenShopMessage> {

    public static final int PROTOCOL_ID = 0xE30;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public GardenShopMessage decode(ByteReader in) {
        GardenShopMessage msg = new GardenShopMessage();
        msg.activeDate = in.readLong();
        msg.creditPoints = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            GardenShopItemBean it = new GardenShopItemBean();
            it.id = in.readInt();
            it.itemId = in.readInt();
            it.num = in.readInt();
            it.price = in.readInt();
            it.canBuy = in.readInt();
            msg.list.add(it);
        }
        return msg;
    }
}
