/*
 * Decodes S2C 1010 into a TowerStateMessage by reading seven untagged fields in fixed order, the
 * overall record first and then the player's own progress.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S2C 1010 — «информация о Башне»: рекорд + текущее состояние игрока.
 */
public final class TowerStateDecoder implements MessageDecoder<TowerStateMessage> {

    public static final int PROTOCOL_ID = 1010;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TowerStateMessage decode(ByteReader in) {
        TowerStateMessage m = new TowerStateMessage();
        // Nothing checks the length, and each value is read straight after the one before it, so
        // moving any read shifts every later field into the wrong member.
        m.recordFloor = in.readInt();
        m.recordFight = in.readInt();
        m.recordDate = in.readLong();
        m.recordName = in.readUTF();
        m.myMaxFloor = in.readInt();
        m.currentFight = in.readInt();
        m.currentFloor = in.readInt();
        return m;
    }
}
