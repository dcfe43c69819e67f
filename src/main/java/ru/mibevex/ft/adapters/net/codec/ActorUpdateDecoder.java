/*
 * Decodes protocol 315, whose whole body is one actor record that ActorInfoBean.read parses.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** A map actor updates its state (protocol 315). */
public final class ActorUpdateDecoder implements MessageDecoder<ActorUpdateMessage> {

    public static final int PROTOCOL_ID = 315;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActorUpdateMessage decode(ByteReader in) {
        ActorUpdateMessage message = new ActorUpdateMessage();
        // Unlike the join message, this record has no leading mapId.
        message.actor = ActorInfoBean.read(in);
        return message;
    }
}
