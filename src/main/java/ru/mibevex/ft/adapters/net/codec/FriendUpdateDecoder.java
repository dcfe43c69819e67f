/*
 * Decodes a single friend change: an int action code followed by one FriendBean in the same layout
 * as a friend-list entry.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class FriendUpdateDecoder implements MessageDecoder<FriendUpdateMessage> {

    public static final int PROTOCOL_ID = 701;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public FriendUpdateMessage decode(ByteReader in) {
        FriendUpdateMessage msg = new FriendUpdateMessage();
        msg.action = in.readInt();
        msg.friend = FriendBean.read(in);
        return msg;
    }
}
