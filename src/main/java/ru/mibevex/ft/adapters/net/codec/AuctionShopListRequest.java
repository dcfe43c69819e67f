/*
 * Requests one shop page under protocol 5404: the page as an int, then the category as one byte.
 * The CATEGORY_ constants below list the category codes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос страницы магазина выбранной категории. */
public final class AuctionShopListRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5404;

    /**
     * Same value, 0, that AuctionShopDecoder stores when a reply carries no category byte.
     */
    public static final int CATEGORY_ALL = 0;

    public static final int CATEGORY_SUPPLIES = 1;

    public static final int CATEGORY_MAGES = 2;

    public static final int CATEGORY_RELICS = 3;

    private final int page;
    private final int category;

    public AuctionShopListRequest(int page, int category) {
        this.page = page;
        this.category = category;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(page);
        out.writeByte(category);
    }
}
