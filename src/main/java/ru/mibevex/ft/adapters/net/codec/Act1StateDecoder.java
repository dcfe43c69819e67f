/*
 * Decodes protocol 1014 into an Act1StateMessage: three int32 header fields, then an int32 count
 * followed by that many fighter records.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Act 1 state (protocol 1014). */
public final class Act1StateDecoder implements MessageDecoder<Act1StateMessage> {

    public static final int PROTOCOL_ID = 1014;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public Act1StateMessage decode(ByteReader in) {
        Act1StateMessage message = new Act1StateMessage();
        // The header order is last, current, refreshStep, and reading it in another order shifts
        // every later field.
        message.last = in.readInt();
        message.current = in.readInt();
        message.refreshStep = in.readInt();
        // A zero or negative count skips the loop and leaves the list empty.
        int count = in.readInt();
        for (int index = 0; index < count; index++) {
            Act1FighterBean fighter = new Act1FighterBean();
            fighter.id = in.readInt();
            // Each fighter record is an int id, a UTF name, then an int level.
            fighter.name = in.readUTF();
            fighter.level = in.readInt();
            message.list.add(fighter);
        }
        return message;
    }
}
