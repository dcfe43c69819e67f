/*
 * Decodes protocol 1300: the shown pet id, a short count, that many PetBean records, and then an
 * optional tail of feeding credits that is read only while bytes remain.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер ответа protocol 1300 — список петов. */
public final class PetListDecoder implements MessageDecoder<PetListMessage> {

    public static final int PROTOCOL_ID = 1300;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PetListMessage decode(ByteReader in) {
        PetListMessage message = new PetListMessage();
        message.petShowId = in.readInt();
        // The count is a signed short. Math.max keeps a negative value from breaking the ArrayList
        // capacity, and the loop then reads no pets.
        int count = in.readShort();
        List<PetBean> pets = new ArrayList<>(Math.max(count, 0));
        for (int i = 0; i < count; i++) pets.add(PetBean.read(in));
        message.pets = pets;

        // Необязательный хвост: бесплатные кормления и время их сброса.
        if (in.bytesAvailable() > 0) {
            // bytesAvailable > 0 only proves that one byte is left, yet the credits int and the
            // reset long are read together as 12 bytes. When the tail is absent, all three feed
            // fields keep their default 0.
            message.freeFeedCredits = in.readInt();
            message.freeFeedResetAt = in.readLong();
            // Платные кормления читаются, только если они есть в потоке.
            if (in.bytesAvailable() > 0) {
                message.goldFreeFeedCredits = in.readInt();
            }
        }
        return message;
    }
}
