package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 1211 InnTicketExchange — конвертация фишек
 * таверны: «сколько фишек {@code fromType} обменять в {@code toType}».
 * {@code requestId} возвращается в ответе. Формат:
 * {@code [int requestId][int fromType][int toType][int count]}.
 */
public final class InnTicketExchangeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1211;

    private final int requestId;
    private final int fromType;
    private final int toType;
    private final int count;

    /**
     * Values are not checked; the types and count go out exactly as given.
     */
    public InnTicketExchangeRequest(int requestId, int fromType, int toType, int count) {
        this.requestId = requestId;
        this.fromType = fromType;
        this.toType = toType;
        this.count = count;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Field order must match the format above: requestId, fromType, toType, count, 16 bytes in
        // all.
        out.writeInt(requestId);
        out.writeInt(fromType);
        out.writeInt(toType);
        out.writeInt(count);
    }
}
