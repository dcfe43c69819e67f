/*
 * Outgoing 1903 request that writes mode, keyId, index and roleId as four ints, in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 1903: перемещение руны. 4 поля: mode, keyId, index, roleId. */
public final class StarKeyDropRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 1903;

    public static final int MODE_MOVE = 0;
    public static final int MODE_EQUIP = 1;
    /**
     * Negative values are sent as signed ints. MODE_UNEQUIP and NO_ROLE are both -1, so the two
     * are told apart only by their position in the body.
     */
    public static final int MODE_UNEQUIP = -1;
    public static final int NO_ROLE = -1;

    private final int mode;
    private final int keyId;
    private final int index;
    private final int roleId;

    public StarKeyDropRequest(int mode, int keyId, int index, int roleId) {
        this.mode = mode;
        this.keyId = keyId;
        this.index = index;
        this.roleId = roleId;
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
        out.writeInt(keyId);
        out.writeInt(index);
        out.writeInt(roleId);
    }
}
