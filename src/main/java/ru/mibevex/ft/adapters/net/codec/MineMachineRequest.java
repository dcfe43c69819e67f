/*
 * Encodes a protocol 5641 request. mode and side go out as single bytes and mapId as an int,
 * followed by the install and request ids as UTF strings. Then comes a one-byte partner count and
 * one int per partner id. Nothing is validated, and the partners array reference is stored as
 * given.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос к установке рудника (протокол {@code 5641}): режим, карта, сторона, идентификаторы
 * установки и заявки, затем список ролей-пособников.
 */
public final class MineMachineRequest implements OutgoingRequest {

    private final int mode;
    /** Идентификатор карты. */
    private final int mapId;
    private final int side;
    private final String installId;
    private final String requestId;
    /** Идентификаторы ролей-пособников; число пишется одним байтом. */
    private final int[] partners;

    public MineMachineRequest(int mode, int mapId, int side, String installId, String requestId, int[] partners) {
        this.mode = mode;
        this.mapId = mapId;
        this.side = side;
        this.installId = installId;
        this.requestId = requestId;
        this.partners = partners;
    }

    @Override
    public int protocolId() {
        return 5641;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeByte(mode);
        out.writeInt(mapId);
        out.writeByte(side);
        out.writeUTF(installId);
        out.writeUTF(requestId);
        // The count precedes the ids so the reader knows how many ints follow. partners must be
        // non-null here because its length is read.
        out.writeByte(partners.length);
        for (int roleId : partners) {
            out.writeInt(roleId);
        }
    }
}
