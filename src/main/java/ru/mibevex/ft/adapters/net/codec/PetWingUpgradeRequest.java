/*
 * Encodes protocol 1308 as two ints, the upgrade type and then the pet id, and sends the type
 * value exactly as given.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос protocol 1308 — улучшение крыльев пета.
 */
public final class PetWingUpgradeRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1308;
    private final int type;
    private final int petId;

    public PetWingUpgradeRequest(int type, int petId) {
        this.type = type;
        this.petId = petId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Unlike the other pet requests here, the type comes before the pet id; swapping them
        // changes what the server receives.
        out.writeInt(type);
        out.writeInt(petId);
    }
}
