/*
 * Static helper that reads one lot in the standard layout. The bid, panel and list decoders call
 * it, so all three share a single field order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.AuctionLot;

/** Чтение одного лота из стандартного пакета списка. */
public final class AuctionLotCodec {

    private AuctionLotCodec() {
    }

    public static AuctionLot read(ByteReader in) {
        long id = in.readLong();
        int itemId = in.readInt();
        // Строковое поле пропускается.
        in.readUTF();
        int startPrice = in.readInt();
        int price = in.readInt();
        int bids = in.readShort();
        // Строковое поле пропускается.
        in.readUTF();
        // endsAt is read as a four-byte int and widened to long, and the bid count before it comes
        // from a two-byte short.
        long endsAt = in.readInt();
        boolean mine = in.readByte() != 0;
        boolean leading = in.readByte() != 0;
        return new AuctionLot(id, itemId, startPrice, price, bids, endsAt, mine, leading);
    }
}
