/*
 * Encodes request 512 to enlarge storage as two integers, mode then amount; MODE_BAG (0) targets
 * the bag and MODE_STORE (1) the warehouse.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C→S 512 — расширение вместимости хранилища/сумки. payload = (int mode, int num):
 * mode=0 — сумка, mode=1 — склад.
 */
public final class ExpandBagRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 512;
    public static final int MODE_BAG = 0;
    public static final int MODE_STORE = 1;

    private final int mode;
    /**
     * The amount is sent as given; zero or negative values are not rejected here.
     */
    private final int num;

    public ExpandBagRequest(int mode, int num) {
        this.mode = mode;
        this.num = num;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
        out.writeInt(num);
    }
}
