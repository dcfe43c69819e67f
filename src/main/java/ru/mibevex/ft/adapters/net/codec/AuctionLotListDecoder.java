/*
 * Decodes an auction page for protocol 5400, or for 5408 when built with special set, so each
 * instance serves one id. Both forms share the header, the lot list and an optional terms block.
 * The special form adds a trailing featured lot id.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.AuctionLot;

public final class AuctionLotListDecoder implements MessageDecoder<AuctionLotListMessage> {

    public static final int PROTOCOL_ID = 5400;
    public static final int SPECIAL_PROTOCOL_ID = 5408;

    private final boolean special;

    public AuctionLotListDecoder() {
        this(false);
    }

    public AuctionLotListDecoder(boolean special) {
        this.special = special;
    }

    @Override
    public int protocolId() {
        return special ? SPECIAL_PROTOCOL_ID : PROTOCOL_ID;
    }

    @Override
    public AuctionLotListMessage decode(ByteReader in) {
        AuctionLotListMessage message = new AuctionLotListMessage();
        message.special = special;
        message.page = in.readInt();
        message.totalPages = in.readInt();
        message.gold = in.readInt();
        message.credit = in.readInt();
        int count = in.readInt();
        List<AuctionLot> lots =
                new ArrayList<>(Math.max(Math.min(count, in.bytesAvailable()), 0));
        for (int i = 0; i < count; i++) {
            lots.add(AuctionLotCodec.read(in));
        }
        message.lots = lots;
        // Необязательное расширение условий лотов.
        if (in.bytesAvailable() > (special ? Long.BYTES : 0)) {
            AuctionTermsCodec.version(in);
            AuctionTermsCodec.lots(in, lots);
        }
        if (special) {
            message.featuredLotId = in.readLong();
            // A zero id means there is no featured lot and always passes. Any other id must match
            // a lot on this page, or decoding throws.
            boolean found = message.featuredLotId == 0L;
            for (AuctionLot lot : message.lots) {
                if (lot.id() == message.featuredLotId) {
                    found = true;
                }
            }
            if (!found) {
                throw new IllegalStateException("Особое предложение отсутствует в странице");
            }
        }
        AuctionTermsCodec.end(in);
        return message;
    }
}
