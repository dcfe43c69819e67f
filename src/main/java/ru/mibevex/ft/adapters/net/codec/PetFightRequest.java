/*
 * Encodes protocol 1303 as two ints: the pet id, then 1 to put the pet into the fight or 0 to take
 * it out.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос protocol 1303 — поставить пета в файт или убрать.
 */
public final class PetFightRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1303;
    private final int petId;
    private final int fightType;

    public PetFightRequest(int petId, boolean inFight) {
        this.petId = petId;
        // The boolean is mapped to 1 or 0 once here, so encode only writes a plain int.
        this.fightType = inFight ? 1 : 0;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(petId);
        out.writeInt(fightType);
    }
}
