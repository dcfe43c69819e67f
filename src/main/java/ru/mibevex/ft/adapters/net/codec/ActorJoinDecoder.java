/*
 * Decodes protocol 300 as an int32 mapId followed by one actor record that ActorInfoBean.read
 * parses.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** An actor enters the map (protocol 300). */
public final class ActorJoinDecoder implements MessageDecoder<ActorJoinMessage> {

    public static final int PROTOCOL_ID = 300;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActorJoinMessage decode(ByteReader in) {
        ActorJoinMessage message = new ActorJoinMessage();
        // The mapId comes before the actor record, and the layout for protocol 315 has no such
        // prefix.
        message.mapId = in.readInt();
        message.actor = ActorInfoBean.read(in);
        return message;
    }
}
