/*
 * Decodes the class change reply into three ints and tolerates a short body. Each field is read
 * only if at least four bytes remain; otherwise it gets a default value.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S2C 5520: результат смены класса. */
public final class ClassChangeResultDecoder implements MessageDecoder<ClassChangeResultMessage> {

    public static final int PROTOCOL_ID = 5520;
    private static final int MISSING_STATUS = -1;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ClassChangeResultMessage decode(ByteReader in) {
        ClassChangeResultMessage message = new ClassChangeResultMessage();
        message.status = readInt(in, MISSING_STATUS);
        message.job = readInt(in, 0);
        message.mageId = readInt(in, 0);
        return message;
    }

    private static int readInt(ByteReader in, int missing) {
        // Nothing is consumed when fewer than four bytes remain. A 4-byte body gives status from
        // the wire and job = mageId = 0, while an empty body gives status -1.
        return in.bytesAvailable() < 4 ? missing : in.readInt();
    }
}
