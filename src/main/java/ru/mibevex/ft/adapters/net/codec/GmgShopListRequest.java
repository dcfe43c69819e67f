/*
 * Builds the 5311 request for one shop page, writing the constructor's page as the only int in the
 * body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5311} — request a page of the GMG shop. */
public final class GmgShopListRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5311;

    private final int page;

    public GmgShopListRequest(final int page) {
        this.page = page;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(final ByteWriter out) {
        // The page is sent as given, with no range check against maxPage.
        out.writeInt(page);
    }
}
