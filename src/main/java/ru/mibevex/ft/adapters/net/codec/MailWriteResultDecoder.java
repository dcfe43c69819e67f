/*
 * Decodes protocol 2203, the send-mail result, into a MailWriteResultMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class MailWriteResultDecoder implements MessageDecoder<MailWriteResultMessage> {
    public static final int PROTOCOL_ID = 2203;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public MailWriteResultMessage decode(ByteReader in) {
        MailWriteResultMessage m = new MailWriteResultMessage();
        // The body is a single int. Any value other than MailWriteResultMessage.OK makes ok()
        // return false, and bytes after it are not read.
        m.result = in.readInt();
        return m;
    }
}
