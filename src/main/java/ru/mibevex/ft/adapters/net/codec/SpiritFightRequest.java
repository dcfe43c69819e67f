/*
 * Outgoing 1913 request: encode writes the spirit id and then the mode, each as an int, in that
 * fixed order. MODE_FIGHT and MODE_REST name 0 and 1, but the constructor accepts any int.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 1913: команда духу — id духа и режим. */
public final class SpiritFightRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1913;

    public static final int MODE_FIGHT = 0;
    public static final int MODE_REST = 1;

    private final int spiritId;
    private final int mode;

    public SpiritFightRequest(int spiritId, int mode) {
        this.spiritId = spiritId;
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(spiritId);
        out.writeInt(mode);
    }
}
