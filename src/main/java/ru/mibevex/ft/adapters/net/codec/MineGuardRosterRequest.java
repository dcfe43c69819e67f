package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос состава охраны рудников (протокол {@code 5642}).
 *
 * <p>Пустая полезная нагрузка.
 */
public final class MineGuardRosterRequest implements OutgoingRequest {

    /**
     * The request has no payload, so only the protocol id goes out.
     */
    @Override
    public int protocolId() {
        return 5642;
    }

    /**
     * Writes nothing: an empty payload is the whole request.
     */
    @Override
    public void encode(ByteWriter out) {
    }
}
