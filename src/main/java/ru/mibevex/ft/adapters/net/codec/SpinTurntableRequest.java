/*
 * Outgoing 1901 request carrying only the table number as one int. The number is set in the
 * constructor and written unchanged by encode.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 1901: вращение Колеса удачи, передаётся только номер стола. */
public final class SpinTurntableRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1901;

    private final int table;

    public SpinTurntableRequest(int table) {
        this.table = table;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(table);
    }
}
