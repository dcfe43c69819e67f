package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос 5629: разделить стак предмета. {@code position}/{@code itemId} задают стак,
 * {@code expectedNum} — ожидаемый размер стака, {@code num} — размер отделяемой части.
 */
public final class SplitStackRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5629;

    private final int position;
    private final int itemId;
    private final int expectedNum;
    private final int num;

    public SplitStackRequest(int position, int itemId, int expectedNum, int num) {
        this.position = position;
        this.itemId = itemId;
        this.expectedNum = expectedNum;
        this.num = num;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The wire order is position, itemId, expectedNum, num. Nothing here checks that num is
        // below expectedNum or that either value is positive.
        out.writeInt(position);
        out.writeInt(itemId);
        out.writeInt(expectedNum);
        out.writeInt(num);
    }
}
