/*
 * Decodes protocol 1204 into an InnGameChangeCardMessage by reading step and then money type as
 * two ints. It applies no range checks and does not test for leftover bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Incoming 1204: {@code int} step + {@code int} money type.
 */
public final class InnGameChangeCardDecoder implements MessageDecoder<InnGameChangeCardMessage> {

    public static final int PROTOCOL_ID = 1204;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public InnGameChangeCardMessage decode(ByteReader in) {
        InnGameChangeCardMessage msg = new InnGameChangeCardMessage();
        msg.step = in.readInt();
        msg.moneyType = in.readInt();
        return msg;
    }
}
