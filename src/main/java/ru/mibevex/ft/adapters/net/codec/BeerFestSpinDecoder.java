/*
 * Decodes a spin result leniently, reading each field only while enough bytes remain and using
 * defaults otherwise, through the helpers of BeerFestStateDecoder. Outcomes are 16-byte records,
 * and any remaining bytes are read as the optional received map.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Ответ сервера на розыгрыш, набор {@code 5511}. */
public final class BeerFestSpinDecoder implements MessageDecoder<BeerFestSpinMessage> {

    public static final int PROTOCOL_ID = 5511;

    private static final int MISSING_STATUS = -1;
    private static final int OUTCOME_BYTES = 16; // slot int, item int, count int, dupTickets int

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BeerFestSpinMessage decode(ByteReader payload) {
        BeerFestSpinMessage message = new BeerFestSpinMessage();
        // A missing status stays -1, while spins, tickets and count fall back to 0.
        message.status = BeerFestStateDecoder.readInt(payload, MISSING_STATUS);
        message.spins = BeerFestStateDecoder.readInt(payload, 0);
        message.tickets = BeerFestStateDecoder.readInt(payload, 0);

        int count = BeerFestStateDecoder.readInt(payload, 0);
        // The loop stops early when fewer than 16 bytes remain. With count 3 and 40 bytes left,
        // two outcomes are read and the last 8 bytes go to readReceived, which reads its count and
        // then returns an empty map.
        for (int i = 0; i < count && payload.bytesAvailable() >= OUTCOME_BYTES; i++) {
            BeerFestSpinMessage.Outcome outcome = new BeerFestSpinMessage.Outcome();
            outcome.slot = payload.readInt();
            outcome.itemId = payload.readInt();
            outcome.count = payload.readInt();
            outcome.dupTickets = payload.readInt();
            message.outcomes.add(outcome);
        }
        message.received = BeerFestStateDecoder.readReceived(payload);
        return message;
    }
}
