/*
 * Builds C2S 319, the element upgrade; the constructor stores roleId and elementId, and encode
 * writes them as two ints.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Прокачка элемента: C2S 319 {@code roleId:int | elementId:int}.
 */
public final class UpgradeElementRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 319;

    private final int roleId;
    private final int elementId;

    public UpgradeElementRequest(int roleId, int elementId) {
        this.roleId = roleId;
        this.elementId = elementId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The order matters: swapping these writes would put the element id where roleId is
        // expected in the layout.
        out.writeInt(roleId);
        out.writeInt(elementId);
    }
}
