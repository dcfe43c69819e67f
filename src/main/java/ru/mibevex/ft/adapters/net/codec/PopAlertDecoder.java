/*
 * Decodes protocol 10, a server alert whose whole body is one readUTF string, kept unparsed in
 * PopAlertMessage.msg.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер алерта сервера. */
public final class PopAlertDecoder implements MessageDecoder<PopAlertMessage> {

    public static final int PROTOCOL_ID = 10;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public PopAlertMessage decode(ByteReader in) {
        PopAlertMessage message = new PopAlertMessage();
        message.msg = in.readUTF();
        return message;
    }
}
