/*
 * Decodes protocol 2200 into a MailListMessage: a mode int, a row count, and then that many mail
 * rows.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class MailListDecoder implements MessageDecoder<MailListMessage> {
    public static final int PROTOCOL_ID = 2200;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public MailListMessage decode(ByteReader in) {
        MailListMessage m = new MailListMessage();
        m.mode = in.readInt();
        int count = in.readInt();
        // Each row is read back to back by MailBean.read. A count of zero or less leaves mails
        // empty.
        for (int i = 0; i < count; i++) m.mails.add(MailBean.read(in));
        return m;
    }
}
