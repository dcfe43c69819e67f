/*
 * Builds the 5308 request for one rating page, encoding the page passed to the constructor as a
 * single int body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Opcode {@code 5308} — request a page of the rating. */
public final class GmgRankPageRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5308;

    private final int page;

    public GmgRankPageRequest(final int page) {
        this.page = page;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(final ByteWriter out) {
        // The page value is sent as given, with no range check here.
        out.writeInt(page);
    }
}
