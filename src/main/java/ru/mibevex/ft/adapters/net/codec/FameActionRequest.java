package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 1601 — действие со страницей «Известность». payload = int mode:
 * <ul>
 *   <li>0 — поднять уровень известности;</li>
 *   <li>1 — получить зарплату уровня ({@code wages}).</li>
 * </ul>
 */
public final class FameActionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1601;

    public static final int MODE_UP_LEVEL = 0;
    public static final int MODE_WAGES = 1;

    private final int mode;

    public FameActionRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Only the mode int is sent. MODE_UP_LEVEL and MODE_WAGES are the defined values; others
        // pass unchecked.
        out.writeInt(mode);
    }
}
