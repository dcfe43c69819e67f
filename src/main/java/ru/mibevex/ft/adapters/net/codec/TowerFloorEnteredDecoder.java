/*
 * Decodes S2C 1012 to an empty TowerFloorEnteredMessage: decode reads no bytes at all, so the
 * protocol id alone carries the notice.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Декодер {@link TowerFloorEnteredMessage}. */
public final class TowerFloorEnteredDecoder implements MessageDecoder<TowerFloorEnteredMessage> {

    public static final int PROTOCOL_ID = 1012;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public TowerFloorEnteredMessage decode(ByteReader in) {
        return new TowerFloorEnteredMessage();
    }
}
