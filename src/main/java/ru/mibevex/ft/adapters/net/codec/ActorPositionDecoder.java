/*
 * Decodes protocol 339 as a UTF actor id followed by int32 x and y.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Actor position update (protocol 339). */
public final class ActorPositionDecoder implements MessageDecoder<ActorPositionMessage> {

    @Override
    public int protocolId() {
        // The id is a literal here rather than a PROTOCOL_ID constant, so other code cannot refer
        // to it by name.
        return 339;
    }

    @Override
    public ActorPositionMessage decode(ByteReader in) {
        ActorPositionMessage message = new ActorPositionMessage();
        message.actorId = in.readUTF();
        message.x = in.readInt();
        message.y = in.readInt();
        return message;
    }
}
