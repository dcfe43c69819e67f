package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер флага Mage Council в S2C 5501. */
public final class MageCouncilStateDecoder implements MessageDecoder<MageCouncilStateMessage> {
    public static final int PROTOCOL_ID = 5501;

    @Override public int protocolId() { return PROTOCOL_ID; }

    /**
     * Any first byte other than 1, including a negative one, gives false. Bytes after the first
     * are left unread.
     */
    @Override public MageCouncilStateMessage decode(ByteReader in) {
        MageCouncilStateMessage message = new MageCouncilStateMessage();
        // Флаг включён только при явной единице; пустое тело означает «выключено».
        message.enabled = in.bytesAvailable() > 0 && in.readByte() == 1;
        return message;
    }
}
