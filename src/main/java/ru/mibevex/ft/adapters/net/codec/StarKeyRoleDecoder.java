package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.RoleStarKeys;
import ru.mibevex.ft.domain.entity.StarKey;

/**
 * S→C 1904 — руны одной роли, в том же виде, что запись роли в 1900:
 * {@code int roleId · int useNum · int n · n×(6×int ключа)}.
 */
public final class StarKeyRoleDecoder implements MessageDecoder<StarKeyRoleMessage> {
    public static final int PROTOCOL_ID = 1904;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public StarKeyRoleMessage decode(ByteReader in) {
        StarKeyRoleMessage m = new StarKeyRoleMessage();
        int roleId = in.readInt();
        int useNum = in.readInt();
        List<StarKey> keys = new ArrayList<>();
        StarKeyInfoDecoder.readKeys(in, keys);
        m.role = new RoleStarKeys(roleId, useNum, keys);
        return m;
    }
}
