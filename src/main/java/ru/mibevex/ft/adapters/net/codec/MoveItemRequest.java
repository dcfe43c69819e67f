/*
 * Encodes a protocol 506 move in three parts. First come four ints: source position, item id,
 * count and destination position. Next come the source and destination container codes as single
 * bytes, and last a fixed zero byte. CONTAINER_BAG and CONTAINER_STORE are the container codes
 * defined here for the from and to arguments. No value is checked.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Перемещение предмета между позициями и контейнерами (протокол 506): позиция-источник, предмет,
 * количество, позиция-приёмник, контейнер-источник и контейнер-приёмник.
 */
public final class MoveItemRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 506;

    /** Сумка игрока (инвентарь). */
    public static final int CONTAINER_BAG = 0;
    /** Склад. */
    public static final int CONTAINER_STORE = 1;

    private final int fromPosition;
    private final int itemId;
    private final int num;
    private final int toPosition;
    /**
     * Container codes for source and destination, for example CONTAINER_BAG or CONTAINER_STORE.
     */
    private final int from;
    private final int to;

    public MoveItemRequest(int fromPosition, int itemId, int num, int toPosition, int from, int to) {
        this.fromPosition = fromPosition;
        this.itemId = itemId;
        this.num = num;
        this.toPosition = toPosition;
        this.from = from;
        this.to = to;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(fromPosition);
        out.writeInt(itemId);
        out.writeInt(num);
        out.writeInt(toPosition);
        // A move from the bag to the store writes 0 and then 1 here, one byte each.
        out.writeByte(from);
        out.writeByte(to);
        // Замыкающий нулевой байт.
        out.writeByte(0);
    }
}
