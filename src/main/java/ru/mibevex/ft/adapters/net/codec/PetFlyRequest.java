/*
 * Builds the protocol 1307 body from two ints, the pet id and then the fly flag, with true sent as
 * 1 and false as 0.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос protocol 1307 — включить или выключить полёт пета.
 */
public final class PetFlyRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1307;
    private final int petId;
    private final int flyType;

    public PetFlyRequest(int petId, boolean fly) {
        this.petId = petId;
        this.flyType = fly ? 1 : 0;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Wire order matters: pet id first, then the flag.
        out.writeInt(petId);
        out.writeInt(flyType);
    }
}
