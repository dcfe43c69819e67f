/*
 * Decodes a protocol 1512 body into a GuildHallStateMessage by reading two ints, state then time.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Состояние здания гильдии (protocol 1512). Тело: int state, int time.
 */
public final class GuildHallStateDecoder implements MessageDecoder<GuildHallStateMessage> {

    public static final int PROTOCOL_ID = 1512;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildHallStateMessage decode(ByteReader in) {
        GuildHallStateMessage msg = new GuildHallStateMessage();

        msg.state = in.readInt();
        // No trailing-byte check follows, so any extra bytes after time stay unread in the reader.
        msg.time = in.readInt();
        return msg;
    }
}
