/*
 * Claims a book's award under protocol 2501 by sending one int, the bookId passed to the
 * constructor. The id is fixed at construction and written unchanged.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Claim a guide book's award, protocol 2501: one int {@code bookId}.
 */
public final class GuideBookAwardRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 2501;

    private final int bookId;

    public GuideBookAwardRequest(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(bookId);
    }
}
