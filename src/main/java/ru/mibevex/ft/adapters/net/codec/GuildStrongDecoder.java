package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Decoder for 1516: {@code int mageId}, {@code String name}, and an optional
 * {@code String actorId} tail, read only when bytes remain.
 */
public final class GuildStrongDecoder implements MessageDecoder<GuildStrongMessage> {

    public static final int PROTOCOL_ID = 1516;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildStrongMessage decode(ByteReader in) {
        GuildStrongMessage msg = new GuildStrongMessage();
        msg.mageId = in.readInt();
        msg.name = in.readUTF();
        // The actorId tail is optional; with no bytes left, the message keeps its empty default
        // instead of failing on a read.
        if (in.bytesAvailable() > 0) {
            msg.actorId = in.readUTF();
        }
        return msg;
    }
}
