/*
 * Decodes the protocol 306 reply: an int count, then that many fighter records through
 * PartnerCodec.read, then a trailing petFight int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер ответа partner-list. */
public final class PartnerListDecoder implements MessageDecoder<PartnerListMessage> {

    public static final int PROTOCOL_ID = 306;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PartnerListMessage decode(ByteReader in) {
        PartnerListMessage message = new PartnerListMessage();
        // A count of zero or below skips the loop and leaves partners empty. petFight is read only
        // after the last record, so each record must be consumed in full.
        int count = in.readInt();
        for (int i = 0; i < count; i++) message.partners.add(PartnerCodec.read(in));
        message.petFight = in.readInt();
        return message;
    }
}
