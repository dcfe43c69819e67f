/*
 * Reads protocol 329 as an int count followed by that many partner records, each parsed by
 * PartnerCodec.read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Список соперников: счётчик int, затем N записей {@link PartnerBean}. */
public final class OpponentListDecoder implements MessageDecoder<OpponentListMessage> {

    public static final int PROTOCOL_ID = 329;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public OpponentListMessage decode(ByteReader in) {
        OpponentListMessage msg = new OpponentListMessage();
        // The count is a signed int; a negative value skips the loop and leaves the list empty.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            msg.partners.add(PartnerCodec.read(in));
        }
        return msg;
    }
}
