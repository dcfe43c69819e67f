/*
 * Decodes the protocol 1308 reply: an int count followed by that many fixed 32-byte wing records,
 * each read by PetWingBean.read.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер ответа крыльев пета (protocol 1308). */
public final class PetWingsDecoder implements MessageDecoder<PetWingsMessage> {

    public static final int PROTOCOL_ID = 1308;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PetWingsMessage decode(ByteReader in) {
        PetWingsMessage message = new PetWingsMessage();
        int count = in.readInt();
        // A negative count is clamped only for the capacity; it yields an empty list instead of an
        // exception.
        List<PetWingBean> wings = new ArrayList<>(Math.max(count, 0));
        for (int i = 0; i < count; i++) wings.add(PetWingBean.read(in));
        message.wings = wings;
        return message;
    }
}
