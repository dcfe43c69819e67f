/*
 * Decodes protocol 3600 into an ActivityListMessage: an int32 count followed by that many activity
 * records of four int32 each.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/** Activity list with states (protocol 3600). */
public final class ActivityListDecoder implements MessageDecoder<ActivityListMessage> {

    public static final int PROTOCOL_ID = 3600;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public ActivityListMessage decode(ByteReader in) {
        ActivityListMessage message = new ActivityListMessage();
        // A count of zero or less skips the loop and yields an empty list.
        int count = in.readInt();
        for (int index = 0; index < count; index++) {
            ActivityStateBean activity = new ActivityStateBean();
            // Each record is read as id, state, joinstate, then rewardstate, and that order must
            // match the wire.
            activity.id = in.readInt();
            activity.state = in.readInt();
            activity.joinstate = in.readInt();
            activity.rewardstate = in.readInt();
            message.list.add(activity);
        }
        return message;
    }
}
