/*
 * Reads an incoming 4800 duel invitation into a DuelInviteMessage from two UTF strings: the
 * challenger's actor id, then the display name.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * S→C 4800: приглашение на дуэль — payload {@code UTF(actorId) + UTF(actorName)}.
 */
public final class DuelInviteDecoder implements MessageDecoder<DuelInviteMessage> {

    public static final int PROTOCOL_ID = 4800;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public DuelInviteMessage decode(ByteReader in) {
        DuelInviteMessage m = new DuelInviteMessage();
        // The id comes first on the wire; reading the name first would swap the two fields.
        m.actorId = in.readUTF();
        m.actorName = in.readUTF();
        return m;
    }
}
