package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Получение подарка: {@code 3605} (сообщение {@link FightActivityMessage}
 * и этот запрос делят один id) и {@code int} с уровнем подарка.
 */
public final class FightGiftClaimRequest implements OutgoingRequest {

    /**
     * This is the same id as the incoming 3605 read by FightActivityDecoder. Only the direction
     * tells them apart.
     */
    public static final int PROTOCOL_ID = 3605;

    /** Основной подарок. */
    public static final int TIER_MAIN = 6;

    private final int tier;

    public FightGiftClaimRequest(int tier) {
        this.tier = tier;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // The body is a single int tier, for example TIER_MAIN = 6 for the main gift.
        out.writeInt(tier);
    }
}
