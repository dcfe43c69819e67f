/*
 * Decodes protocol 5580 into an immutable MainCharacterTraitsState wrapped in a message. It reads
 * a header (job, current trait, combat flag, message text) followed by a counted list of trait
 * rows.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.MainCharacterTrait;
import ru.mibevex.ft.domain.entity.MainCharacterTraitsState;

public final class MainCharacterTraitsDecoder implements MessageDecoder<MainCharacterTraitsMessage> {
    @Override
    public int protocolId() {
        return 5_580;
    }

    @Override
    public MainCharacterTraitsMessage decode(ByteReader in) {
        // The widths are fixed: job is an unsigned byte, trait an unsigned short, combat a
        // boolean, and message a UTF string.
        int job = in.readUnsignedByte();
        int trait = in.readUnsignedShort();
        boolean combat = in.readBoolean();
        String message = in.readUTF();
        // The row count is an unsigned short, so it is never negative, and zero yields an empty
        // list.
        int traits = in.readUnsignedShort();
        List<MainCharacterTrait> rows = new ArrayList<>();
        for (int i = 0; i < traits; i++) {
            // Java evaluates constructor arguments left to right, so these five reads follow the
            // wire order: unsigned short, UTF, UTF, unsigned byte, UTF.
            rows.add(new MainCharacterTrait(
                    in.readUnsignedShort(), in.readUTF(), in.readUTF(), in.readUnsignedByte(), in.readUTF()));
        }
        return new MainCharacterTraitsMessage(new MainCharacterTraitsState(
                job, trait, combat, message, rows));
    }
}
