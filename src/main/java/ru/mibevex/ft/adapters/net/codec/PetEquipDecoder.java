/*
 * Decodes protocol 1306: an int pet count, then for each pet its id, a one-byte slot count and
 * that many items read through ItemCodec, collected into PetEquipMessage.Pet entries.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер ответа protocol 1306 — снаряжение петов. */
public final class PetEquipDecoder implements MessageDecoder<PetEquipMessage> {

    public static final int PROTOCOL_ID = 1306;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PetEquipMessage decode(ByteReader in) {
        PetEquipMessage message = new PetEquipMessage();
        int count = in.readInt();
        // Math.max guards the capacity. A negative count would make new ArrayList throw, but here
        // the loop simply runs zero times and pets stays empty.
        List<PetEquipMessage.Pet> pets = new ArrayList<>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            int petId = in.readInt();
            // The slot count is an unsigned byte in 0..255, so it is never negative and needs no
            // guard.
            int slots = in.readUnsignedByte();
            List<BagItemBean> equips = new ArrayList<>(slots);
            for (int s = 0; s < slots; s++) {
                BagItemBean equip = new BagItemBean();
                // Each slot yields an entry, even when readHead returns false and no equip tail
                // follows.
                if (ItemCodec.readHead(in, equip)) ItemCodec.readEquipTail(in, equip);
                equips.add(equip);
            }
            pets.add(new PetEquipMessage.Pet(petId, equips));
        }
        message.pets = pets;
        return message;
    }
}
