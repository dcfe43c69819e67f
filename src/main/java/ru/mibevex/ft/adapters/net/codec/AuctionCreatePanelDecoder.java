/*
 * Decodes the lot-creation panel for protocol 5402 in stages. It reads the credit and a create
 * flag, the relic offers, the player's lots, an optional cancel block, and then an optional terms
 * extension. The relic and lot lists are kept in locals so that the same list objects can be
 * passed to AuctionTermsCodec.offers and AuctionTermsCodec.lots after they are stored on the
 * message.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.AuctionCancelOffer;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;

public final class AuctionCreatePanelDecoder implements MessageDecoder<AuctionCreatePanelMessage> {

    public static final int PROTOCOL_ID = 5402;
    /**
     * Size of one cancel entry: a long lot id plus an int, 8 + 4 bytes. It is passed to
     * AuctionTermsCodec.count.
     */
    private static final int CANCEL_ENTRY_BYTES = 12;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public AuctionCreatePanelMessage decode(ByteReader in) {
        AuctionCreatePanelMessage message = new AuctionCreatePanelMessage();
        message.credit = in.readInt();
        message.canCreate = in.readByte() != 0;
        int relicCount = in.readInt();
        List<AuctionRelicOffer> relics =
                new ArrayList<>(Math.max(Math.min(relicCount, in.bytesAvailable()), 0));
        for (int i = 0; i < relicCount; i++) {
            int itemId = in.readInt();
            int bagIndex = in.readInt();
            int average = in.readInt();
            // Each relic entry takes 13 bytes: three ints, then a flag byte.
            boolean hasAverage = in.readByte() != 0;
            relics.add(new AuctionRelicOffer(itemId, bagIndex, average, hasAverage));
        }
        message.relics = relics;
        int lotCount = in.readInt();
        List<AuctionLot> myLots =
                new ArrayList<>(Math.max(Math.min(lotCount, in.bytesAvailable()), 0));
        for (int i = 0; i < lotCount; i++) {
            myLots.add(AuctionLotCodec.read(in));
        }
        message.myLots = myLots;
        // Блок лотов для снятия читается, только если в пакете остались байты.
        List<AuctionCancelOffer> cancelable = new ArrayList<>();
        // The cancel block is read only when at least four bytes remain for its count; otherwise
        // cancelable stays an empty list.
        if (in.bytesAvailable() >= Integer.BYTES) {
            int cancelCount = AuctionTermsCodec.count(in, CANCEL_ENTRY_BYTES);
            for (int i = 0; i < cancelCount; i++) {
                cancelable.add(new AuctionCancelOffer(in.readLong(), in.readInt()));
            }
        }
        message.cancelable = cancelable;
        // Необязательное расширение условий предметов и лотов; хвост проверяется.
        if (in.bytesAvailable() > 0) {
            AuctionTermsCodec.version(in);
            AuctionTermsCodec.offers(in, relics);
            AuctionTermsCodec.lots(in, myLots);
            AuctionTermsCodec.end(in);
        }
        return message;
    }
}
