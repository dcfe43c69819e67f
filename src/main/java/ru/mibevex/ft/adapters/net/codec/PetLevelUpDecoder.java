/*
 * Decodes the protocol 1304 reply, whose body is one int holding the pet's new level, into a
 * PetLevelUpMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер ответа level-up пета (protocol 1304). */
public final class PetLevelUpDecoder implements MessageDecoder<PetLevelUpMessage> {

    public static final int PROTOCOL_ID = 1304;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PetLevelUpMessage decode(ByteReader in) {
        PetLevelUpMessage message = new PetLevelUpMessage();
        // Only four bytes are consumed; any extra bytes in the packet stay unread.
        message.level = in.readInt();
        return message;
    }
}
