package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Outgoing inn bid request — protocol 1210: a single {@code int money}.
 * A money value of {@link #QUERY} queries instead of bidding.
 */
public final class InnBidRequest implements OutgoingRequest {

    /** Protocol id of the bid/query request. */
    public static final int PROTOCOL_ID = 1210;

    /** Money value used for a query ({@code money == 0}). */
    public static final int QUERY = 0;

    private final int money;

    public InnBidRequest(int money) {
        this.money = money;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // A single four-byte int; passing QUERY (0) asks for state instead of placing a bid.
        out.writeInt(money);
    }
}
