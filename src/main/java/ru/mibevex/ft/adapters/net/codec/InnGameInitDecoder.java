/*
 * Reads the 1203 reply into a new InnGameInitMessage as four ints in fixed order: step, result,
 * moneyType, count. The outgoing InnGameNormalStartRequest uses the same id 1203 in the other
 * direction.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** 1203 — результат игры: {@code [step, result, moneyType, count]}. */
public final class InnGameInitDecoder implements MessageDecoder<InnGameInitMessage> {

    public static final int PROTOCOL_ID = 1203;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public InnGameInitMessage decode(ByteReader in) {
        InnGameInitMessage m = new InnGameInitMessage();
        m.step = in.readInt();
        m.result = in.readInt();
        m.moneyType = in.readInt();
        m.count = in.readInt();
        return m;
    }
}
