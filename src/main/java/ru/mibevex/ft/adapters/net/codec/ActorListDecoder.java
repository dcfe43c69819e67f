/*
 * Decodes protocol 200 into an ActorListMessage: an unsigned byte count, which allows at most 255
 * characters, then one variable-length record per character.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** The list of characters (protocol 200). */
public final class ActorListDecoder implements MessageDecoder<ActorListMessage> {

    public static final int PROTOCOL_ID = 200;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActorListMessage decode(ByteReader in) {
        ActorListMessage message = new ActorListMessage();
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            ActorBean actor = new ActorBean();
            actor.actorId = in.readUTF();
            actor.nickName = in.readUTF();
            actor.gender = in.readUnsignedByte();
            actor.level = in.readInt();
            actor.mapId = in.readInt();
            actor.roleId = in.readInt();
            actor.x = in.readInt();
            actor.y = in.readInt();
            // gold comes in through readUnsignedInt into a long field, while silver is read with a
            // full readLong.
            actor.gold = in.readUnsignedInt();
            actor.silver = in.readLong();
            actor.sociatyLevel = in.readInt();
            // The two sociaty strings are present only when sociatyLevel is positive; otherwise
            // they keep their empty defaults, and the next record starts right after the level.
            if (actor.sociatyLevel > 0) {
                actor.sociatyId = in.readUTF();
                actor.sociatyName = in.readUTF();
            }
            message.actors.add(actor);
        }
        return message;
    }
}
