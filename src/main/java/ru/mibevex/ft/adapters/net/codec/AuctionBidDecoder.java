/*
 * Reads the lot state returned for a bid under protocol 5401, the same id AuctionBidRequest uses.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class AuctionBidDecoder implements MessageDecoder<AuctionBidMessage> {

    public static final int PROTOCOL_ID = 5401;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public AuctionBidMessage decode(ByteReader in) {
        AuctionBidMessage message = new AuctionBidMessage();
        message.lot = AuctionLotCodec.read(in);
        // Any bytes left after the standard lot are read as an optional terms block. The block
        // holds a version, then a quantity and an increment that go to AuctionTermsCodec.positive.
        // The lot is then replaced by its withTerms result before AuctionTermsCodec.end runs.
        if (in.bytesAvailable() > 0) {
            AuctionTermsCodec.version(in);
            int quantity = in.readInt();
            int increment = in.readInt();
            AuctionTermsCodec.positive(quantity, increment);
            message.lot = message.lot.withTerms(quantity, increment);
            AuctionTermsCodec.end(in);
        }
        return message;
    }
}
