/*
 * Decodes protocol 301, whose body is only the departing actor's id as one UTF string, into an
 * ActorLeaveMessage.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** An actor leaves the map (protocol 301). */
public final class ActorLeaveDecoder implements MessageDecoder<ActorLeaveMessage> {

    public static final int PROTOCOL_ID = 301;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActorLeaveMessage decode(ByteReader in) {
        ActorLeaveMessage message = new ActorLeaveMessage();
        // The decoder reads no field after the id, so the message carries no map id.
        message.actorId = in.readUTF();
        return message;
    }
}
