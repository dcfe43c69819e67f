package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Подарок за пополнение ({@code 334}): один {@code int} с кодом ранга.
 */
public final class FirstCashAwardRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 334;

    /** Подарок за первое пополнение. */
    public static final int RANK_FIRST = 0;

    /** Минимальный и максимальный ВИП-уровень. */
    public static final int RANK_VIP_MIN = 1;

    public static final int RANK_VIP_MAX = 12;

    /**
     * Codes 100 and 101 sit outside the 1 to 12 VIP range. The constructor accepts any int and
     * checks none of these codes.
     */
    public static final int RANK_100 = 100;

    public static final int RANK_VIP4 = 101;

    private final int rank;

    public FirstCashAwardRequest(int rank) {
        this.rank = rank;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(rank);
    }
}
