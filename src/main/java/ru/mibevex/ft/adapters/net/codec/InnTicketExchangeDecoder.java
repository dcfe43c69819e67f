/*
 * Reads the 1211 exchange reply as nine ints in fixed order. The first int echoes the requestId
 * sent by InnTicketExchangeRequest, which lets a reply be matched to its request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * 1211 — ответ на обмен фишек. Формат: {@code [int id]
 * [int status][int fromType][int toType][int count][int spent][int gained]
 * [int fromBalance][int toBalance]}.
 */
public final class InnTicketExchangeDecoder implements MessageDecoder<InnTicketExchangeMessage> {

    @Override
    public int protocolId() {
        // The id comes from the request class rather than a local constant, so the outgoing and
        // incoming ids for this exchange stay equal.
        return InnTicketExchangeRequest.PROTOCOL_ID;
    }

    @Override
    public InnTicketExchangeMessage decode(ByteReader in) {
        InnTicketExchangeMessage m = new InnTicketExchangeMessage();
        m.requestId = in.readInt();
        m.status = in.readInt();
        m.fromType = in.readInt();
        m.toType = in.readInt();
        m.count = in.readInt();
        m.spent = in.readInt();
        m.gained = in.readInt();
        m.fromBalance = in.readInt();
        m.toBalance = in.readInt();
        return m;
    }
}
