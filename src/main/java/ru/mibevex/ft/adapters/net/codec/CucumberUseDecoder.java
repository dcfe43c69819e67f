/*
 * Decodes the reply to a cucumber use request, which begins with the request id string that
 * CucumberUseRequest sends. Any malformed body becomes null, because decode catches every runtime
 * exception thrown by read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S2C 5602: ответ использования огурцов. */
public final class CucumberUseDecoder implements MessageDecoder<CucumberUseMessage> {

    @Override
    public int protocolId() {
        return 5602;
    }

    @Override
    public CucumberUseMessage decode(ByteReader in) {
        try {
            return read(in);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private CucumberUseMessage read(ByteReader in) {
        CucumberUseMessage m = new CucumberUseMessage();
        m.requestId = in.readUTF();
        int success = in.readUnsignedByte();
        // Only 0 and 1 are valid. A value of 2 or more throws instead of being treated as true.
        if (success > 1) {
            throw new IllegalStateException("Некорректный результат огурца");
        }
        m.success = success == 1;
        m.message = in.readUTF();
        m.consumed = in.readInt();
        // A negative consumed count or any trailing byte rejects the whole reply.
        if (m.consumed < 0 || in.bytesAvailable() != 0) {
            throw new IllegalStateException("Некорректный ответ использования огурца");
        }
        return m;
    }
}
