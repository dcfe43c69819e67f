/*
 * Decodes protocol 1505 into a fresh GuildLeftMessage without reading the body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Выход из гильдии (protocol 1505). Тело пустое.
 */
public final class GuildLeftDecoder implements MessageDecoder<GuildLeftMessage> {

    public static final int PROTOCOL_ID = 1505;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildLeftMessage decode(ByteReader in) {
        // Nothing is read from in, so any body bytes are left untouched.
        return new GuildLeftMessage();
    }
}
