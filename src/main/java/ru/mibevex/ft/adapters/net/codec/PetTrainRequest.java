/*
 * Sends protocol 1301 as two ints, the pet id and then the train type. The type is passed through
 * unchanged and is not checked here.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос protocol 1301 — тренировка пета заданным типом.
 */
public final class PetTrainRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1301;
    private final int petId;
    private final int trainType;

    public PetTrainRequest(int petId, int trainType) {
        this.petId = petId;
        this.trainType = trainType;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // Pet id goes first and train type second; the constructor takes them in the same order.
        out.writeInt(petId);
        out.writeInt(trainType);
    }
}
