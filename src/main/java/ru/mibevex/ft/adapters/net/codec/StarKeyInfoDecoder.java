/*
 * Decodes the 1900 reply into a StarKeyInfoMessage. The bag list, the turn list and each role's
 * key list share one counted record layout, read by readKeys, which appends to whatever list it is
 * given. Each role entry gets a fresh list, wrapped in a RoleStarKeys together with its role id
 * and use count.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;

/**
 * Decoder для 1900. Формат: bagNum, chips, keyList(пул),
 * roleKeys(каждый: roleId, useNum, keyList), keyTurn. Каждый ключ — 6×int.
 */
public final class StarKeyInfoDecoder implements MessageDecoder<StarKeyInfoMessage> {
    public static final int PROTOCOL_ID = 1900;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public StarKeyInfoMessage decode(ByteReader in) {
        StarKeyInfoMessage m = new StarKeyInfoMessage();
        m.bagNum = in.readInt();
        m.chips = in.readInt();
        readKeys(in, m.keyBag);

        int roleCount = in.readInt();
        for (int i = 0; i < roleCount; i++) {
            int roleId = in.readInt();
            int useNum = in.readInt();
            List<StarKey> roleKeys = new ArrayList<>();
            readKeys(in, roleKeys);
            m.roles.add(new RoleStarKeys(roleId, useNum, roleKeys));
        }

        readKeys(in, m.turnBag);
        return m;
    }

    /**
     * Package-private and static, so code in this package can call it without a decoder instance.
     * Java evaluates constructor arguments left to right, so the six ints reach StarKey in wire
     * order.
     */
    static void readKeys(ByteReader in, List<StarKey> into) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            into.add(new StarKey(
                    in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt()));
        }
    }
}
