package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Исходящий запрос: код протокола и полезная нагрузка в сетевом формате сервера.
 */
public interface OutgoingRequest {

    int protocolId();

    /**
     * Writes only the payload; the protocol code comes separately from protocolId.
     */
    void encode(ByteWriter writer);
}
