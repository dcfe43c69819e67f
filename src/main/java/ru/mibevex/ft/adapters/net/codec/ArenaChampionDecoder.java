/*
 * Decodes protocol 1409 as an int64 date followed by two UTF strings, attacker then defender.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Arena champion record (protocol 1409). */
public final class ArenaChampionDecoder implements MessageDecoder<ArenaChampionMessage> {

    public static final int PROTOCOL_ID = 1409;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ArenaChampionMessage decode(ByteReader in) {
        ArenaChampionMessage message = new ArenaChampionMessage();
        // The date is stored as read, and the decoder applies no unit or time-zone conversion.
        message.date = in.readLong();
        message.attacker = in.readUTF();
        message.defender = in.readUTF();
        return message;
    }
}
