/*
 * Reads protocol 5104 for one siege participant: actor id, team, the hp pair, visibility and two
 * int cooldowns, in this fixed order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** protocolId 5104: HP/видимость игрока-участника осады. */
public final class SiegePlayerDecoder implements MessageDecoder<SiegePlayerMessage> {
    public static final int PROTOCOL_ID = 5104;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public SiegePlayerMessage decode(ByteReader in) {
        SiegePlayerMessage m = new SiegePlayerMessage();
        m.actorId = in.readUTF();
        // teamId and show are read as unsigned bytes, so they range 0..255.
        m.teamId = in.readUnsignedByte();
        m.hp = in.readLong();
        m.maxHp = in.readLong();
        m.show = in.readUnsignedByte();
        m.deathCd = in.readInt();
        m.bossCd = in.readInt();
        return m;
    }
}
