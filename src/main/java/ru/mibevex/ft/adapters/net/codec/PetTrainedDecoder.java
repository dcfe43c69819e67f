/*
 * Decodes the protocol 1302 reply as a single long, the experience added by training, and stores
 * it in PetTrainedMessage.addExp.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер ответа train пета (protocol 1302). */
public final class PetTrainedDecoder implements MessageDecoder<PetTrainedMessage> {

    public static final int PROTOCOL_ID = 1302;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PetTrainedMessage decode(ByteReader in) {
        PetTrainedMessage message = new PetTrainedMessage();
        // The body is an 8-byte long, not an int, so exactly eight bytes are consumed.
        message.addExp = in.readLong();
        return message;
    }
}
