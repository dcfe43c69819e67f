/*
 * Outgoing protocol 1507 request for an officer operation on a target id, with an int parameter;
 * the constants below are the operation codes, and encode writes operation, id and param in that
 * order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос офицерской операции над заявкой/участником (protocol 1507). Тело: int operation,
 * String id, int param (0, если не задан).
 */
public final class GuildOfficerRequest implements OutgoingRequest {

    public static final int APPROVE = 0;
    public static final int REJECT = 1;
    public static final int KICK = 2;
    public static final int PROMOTE = 3;
    public static final int DEMOTE = 4;
    public static final int TRANSFER = 5;

    /**
     * The codes are sparse: 6 and 9 have no constant here.
     */
    public static final int AMEND = 7;
    public static final int PUBLISH = 8;
    public static final int PARTY = 10;

    public static final int PROTOCOL_ID = 1507;

    private final int operation;
    private final String id;
    private final int param;

    public GuildOfficerRequest(int operation, String id) {
        // Defaults param to 0, so the body always carries all three fields; for example, (KICK,
        // id) writes 2, id, 0.
        this(operation, id, 0);
    }

    public GuildOfficerRequest(int operation, String id, int param) {
        this.operation = operation;
        this.id = id;
        this.param = param;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(this.operation);
        out.writeUTF(this.id);
        out.writeInt(this.param);
    }
}
