/*
 * Decodes the 4405 reply: four ints describing the player's own street and shop, then a counted
 * list of fight records appended to StreetMyInfoMessage.fights.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decoder для 4405. */
public final class StreetMyInfoDecoder implements MessageDecoder<StreetMyInfoMessage> {
    public static final int PROTOCOL_ID = 4405;
    @Override public int protocolId() { return PROTOCOL_ID; }
    @Override
    public StreetMyInfoMessage decode(ByteReader in) {
        StreetMyInfoMessage m = new StreetMyInfoMessage();
        m.streetId = in.readInt();
        m.shopId = in.readInt();
        m.capTime = in.readInt();
        m.safeTime = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Record order is int mode, string name, int money, long time, int street id, int shop
            // id. The time field must be read as a long for the later fields to line up.
            StreetFightBean f = new StreetFightBean();
            f.mode = in.readInt();
            f.name = in.readUTF();
            f.money = in.readInt();
            f.time = in.readLong();
            f.streetId = in.readInt();
            f.shopId = in.readInt();
            m.fights.add(f);
        }
        return m;
    }
}
