/*
 * Requests one auction page: the page as an int, sort and direction as one byte each, and the item
 * filter as an int, ten bytes in all. The special flag changes only the protocol id, to 5408, not
 * the body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос страницы аукциона.
 *
 * @see AuctionLotListDecoder #5400
 */
public final class AuctionLotListRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5400;
    /**
     * Taken from AuctionLotListDecoder, so a special request always uses the same id the special
     * decoder reports.
     */
    public static final int SPECIAL_PROTOCOL_ID = AuctionLotListDecoder.SPECIAL_PROTOCOL_ID;
    /**
     * Sort codes for the sort argument; the constructor does not check that sort is one of them.
     */
    public static final int SORT_TIME = 0;
    public static final int SORT_PRICE = 1;
    public static final int SORT_ITEM = 2;

    private final int page;
    private final int sort;
    private final boolean ascending;
    private final int filterItemId;
    private final boolean special;

    public AuctionLotListRequest(int page, int sort, boolean ascending, int filterItemId) {
        this(page, sort, ascending, filterItemId, false);
    }

    public AuctionLotListRequest(int page, int sort, boolean ascending, int filterItemId,
                                 boolean special) {
        this.special = special;
        this.page = page;
        this.sort = sort;
        this.ascending = ascending;
        this.filterItemId = filterItemId;
    }

    @Override
    public int protocolId() {
        return special ? SPECIAL_PROTOCOL_ID : PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(page);
        out.writeByte(sort);
        out.writeByte(ascending ? 1 : 0);
        out.writeInt(filterItemId);
    }
}
