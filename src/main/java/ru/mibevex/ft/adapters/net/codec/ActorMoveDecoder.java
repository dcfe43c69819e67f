/*
 * Decodes protocol 303 as a UTF actor id followed by int32 x and y coordinates.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** A map actor moves (protocol 303). */
public final class ActorMoveDecoder implements MessageDecoder<ActorMoveMessage> {

    public static final int PROTOCOL_ID = 303;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActorMoveMessage decode(ByteReader in) {
        ActorMoveMessage message = new ActorMoveMessage();
        // This matches the layout that ActorPositionDecoder reads for protocol 339; only the id
        // and the message type differ.
        message.actorId = in.readUTF();
        message.x = in.readInt();
        message.y = in.readInt();
        return message;
    }
}
