/*
 * Builds C2S 6000, one wheel action picked by an int mode; the PAID, INNER, FREE and STATE
 * constants name modes, and encode writes the mode as the whole body.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C2S 6000: действие с колесом, {@code mode:int}.
 */
public final class WheelSpinRequest implements OutgoingRequest {

    /**
     * WheelStateDecoder uses the same number for the S2C state.
     */
    public static final int PROTOCOL_ID = 6000;

    /** Платный прокрут. */
    public static final int PAID = 0;
    /** Внутриигровой прокрут. */
    public static final int INNER = 2;
    /** Запрос состояния. */
    public static final int STATE = 4;
    /** Бесплатный прокрут. */
    public static final int FREE = 3;

    private final int mode;

    /**
     * The mode is not checked against the constants, so any int is sent as given.
     */
    public WheelSpinRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(mode);
    }
}
