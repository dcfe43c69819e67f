/*
 * Decodes an int count followed by that many FriendBean entries into a FriendListMessage. The
 * layout of each entry is left to FriendBean.read.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class FriendListDecoder implements MessageDecoder<FriendListMessage> {

    public static final int PROTOCOL_ID = 700;

    @Override
    public int protocolId() { return PROTOCOL_ID; }

    @Override
    public FriendListMessage decode(ByteReader in) {
        FriendListMessage msg = new FriendListMessage();
        int count = in.readInt();
        // A zero or negative count skips the loop and yields an empty list.
        for (int i = 0; i < count; i++) {
            msg.friends.add(FriendBean.read(in));
        }
        return msg;
    }
}
