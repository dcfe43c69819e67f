/*
 * Decodes the enter or leave confirmation as two ints. It uses CrossRealmRequest's id so that the
 * request and the reply share one constant.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** S2C 3613: подтверждение входа или выхода из Тёмного мира. */
public final class DarkWorldVisitDecoder implements MessageDecoder<DarkWorldVisitMessage> {

    @Override
    public int protocolId() {
        return CrossRealmRequest.PROTOCOL_ID;
    }

    @Override
    public DarkWorldVisitMessage decode(ByteReader in) {
        // Java evaluates arguments left to right, so mode is read before roundMult.
        return new DarkWorldVisitMessage(in.readInt(), in.readInt());
    }
}
