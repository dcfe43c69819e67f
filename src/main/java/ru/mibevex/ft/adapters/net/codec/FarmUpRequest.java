/*
 * Request 3101 whose encode adds no bytes to the writer, so only the protocol id identifies it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос {@code 3101} без тела.
 */
public final class FarmUpRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3101;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    /**
     * The body is empty, so nothing needs to be written here.
     */
    @Override
    public void encode(ByteWriter out) {
    }
}
