/*
 * Asks for the main character traits under protocol 5580, the same id its decoder answers on.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class MainCharacterTraitsRequest implements OutgoingRequest {
    @Override
    public int protocolId() {
        return 5_580;
    }

    /**
     * The request has no body, and protocolId alone identifies it.
     */
    @Override
    public void encode(ByteWriter out) {
    }
}
