/*
 * Decodes protocol 5604, the result of using a maturity crystal. It returns null unless every
 * field is in range and the body is fully consumed.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Decodes and validates the maturity crystal use result. */
public final class MaturityCrystalUseDecoder
        implements MessageDecoder<MaturityCrystalUseMessage> {

    @Override
    public int protocolId() {
        return 5_604;
    }

    @Override
    public MaturityCrystalUseMessage decode(ByteReader in) {
        try {
            MaturityCrystalUseMessage m = new MaturityCrystalUseMessage();
            m.requestId = in.readUTF();
            // success is set before validation. A raw value of 2 would set it false here, but the
            // check below then rejects the message.
            int rawSuccess = in.readUnsignedByte();
            m.success = rawSuccess == 1;
            m.message = in.readUTF();
            m.consumed = in.readInt();
            // The accepted values are a raw success of 0 or 1, a non-empty request id, and
            // consumed of 0 or 1, with no bytes left over.
            if (rawSuccess > 1 || m.requestId.isEmpty() || m.consumed < 0 || m.consumed > 1
                    || in.bytesAvailable() != 0) return null;
            return m;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
