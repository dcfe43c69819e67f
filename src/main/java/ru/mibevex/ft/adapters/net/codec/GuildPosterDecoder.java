/*
 * Turns a protocol 1501 payload into a GuildPosterMessage. It reads an entry count, then reads
 * that many fixed-order entry records into the message's entry list.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Decoder for 1501:
 * {@code int count} + {@code count × {String actorId, String name, int mageId,
 * int level, long time}}.
 */
public final class GuildPosterDecoder implements MessageDecoder<GuildPosterMessage> {

    public static final int PROTOCOL_ID = 1501;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildPosterMessage decode(ByteReader in) {
        GuildPosterMessage msg = new GuildPosterMessage();
        // The count is used as sent. Zero or a negative value leaves the list empty, and nothing
        // compares the count with the bytes that remain.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            GuildPosterMessage.Entry e = new GuildPosterMessage.Entry();
            e.actorId = in.readUTF();
            e.name = in.readUTF();
            e.mageId = in.readInt();
            e.level = in.readInt();
            e.time = in.readLong();
            msg.entries.add(e);
        }
        return msg;
    }
}
