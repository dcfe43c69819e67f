/*
 * Reads a 5573 body into a new FishingItemUseMessage in fixed order: a UTF requestId, a boolean
 * success, a UTF message, then five ints.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class FishingItemUseDecoder implements MessageDecoder<FishingItemUseMessage> {
    @Override public int protocolId() { return 5573; }

    @Override
    public FishingItemUseMessage decode(ByteReader in) {
        FishingItemUseMessage m = new FishingItemUseMessage();
        // Read order must match the sender's layout; moving any line shifts every field after it.
        m.requestId = in.readUTF();
        m.success = in.readBoolean();
        m.message = in.readUTF();
        m.itemId = in.readInt();
        m.consumed = in.readInt();
        m.freeFeedCredits = in.readInt();
        m.namaiCoins = in.readInt();
        m.gold = in.readInt();
        return m;
    }
}
