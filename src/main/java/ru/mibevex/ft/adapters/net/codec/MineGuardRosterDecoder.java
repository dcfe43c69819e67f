/*
 * Decodes protocol 5642 into a set of role ids. It returns null unless the declared count matches
 * the remaining bytes exactly and every id is positive and unique.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Mine guard roster. The server sends a flat list of role ids:
 *
 * <pre>count:int, roleId:int[count]</pre>
 */
public final class MineGuardRosterDecoder implements MessageDecoder<MineGuardRosterDecoder.Message> {

    @Override public int protocolId() { return 5_642; }

    @Override public Message decode(ByteReader in) {
        // Fewer than four bytes cannot hold the count, so the method returns null before reading
        // anything.
        if (in.bytesAvailable() < 4) return null;
        int count = in.readInt();
        // The count must equal the remaining bytes divided by four, with no remainder. For
        // example, count 3 needs exactly 12 bytes, so 13 fails the modulo test and 8 fails the
        // division.
        if (count < 0 || count != in.bytesAvailable() / 4 || in.bytesAvailable() % 4 != 0) return null;
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            // An id of zero or less, or a repeat, rejects the whole roster. The HashSet keeps no
            // wire order.
            if (id <= 0 || !ids.add(id)) return null;
        }
        return new Message(ids);
    }

    public static final class Message implements IncomingMessage {
        public final Set<Integer> roleIds;
        Message(Set<Integer> roleIds) { this.roleIds = roleIds; }
    }
}
