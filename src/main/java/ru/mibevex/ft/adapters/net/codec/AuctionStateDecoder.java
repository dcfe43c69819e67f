/*
 * Reads the auction state under protocol 5406: an active flag byte, an end time as a four-byte
 * int, and a creation-closed flag byte, six bytes in all.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class AuctionStateDecoder implements MessageDecoder<AuctionStateMessage> {

    public static final int PROTOCOL_ID = 5406;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public AuctionStateMessage decode(ByteReader in) {
        AuctionStateMessage message = new AuctionStateMessage();
        message.active = in.readByte() != 0;
        message.endsAt = in.readInt();
        message.creationClosed = in.readByte() != 0;
        return message;
    }
}
