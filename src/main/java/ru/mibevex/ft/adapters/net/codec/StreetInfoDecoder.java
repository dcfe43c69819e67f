/*
 * Decodes the 4400 reply: the street id, then a count and that many shop records, appended to
 * StreetInfoMessage.shops in wire order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decoder для 4400. */
public final class StreetInfoDecoder implements MessageDecoder<StreetInfoMessage> {
    public static final int PROTOCOL_ID = 4400;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override
    public StreetInfoMessage decode(ByteReader in) {
        StreetInfoMessage m = new StreetInfoMessage();
        m.streetId = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // The field order must match the body exactly: an int shop id, three strings for owner
            // id, owner name and guild name, then three ints.
            StreetShopBean s = new StreetShopBean();
            s.shopId = in.readInt();
            s.ownerId = in.readUTF();
            s.ownerName = in.readUTF();
            s.guildName = in.readUTF();
            s.mageId = in.readInt();
            s.capTime = in.readInt();
            s.safeTime = in.readInt();
            m.shops.add(s);
        }
        return m;
    }
}
