/*
 * Sends C2S 4901 to ask for the training state; encode writes nothing, so the request is only its
 * protocol id and its body stays empty.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C2S 4901 — запрос состояния тренировки, тело пустое.
 */
public final class TrainGuaRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 4901;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
    }
}
