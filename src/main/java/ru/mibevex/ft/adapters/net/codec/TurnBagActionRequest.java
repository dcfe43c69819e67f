package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Операции с рюкзаком: C2S 1911 {@code type:int | index:int}.
 *
 * <p>{@code type} — действие, {@code index} — индекс предмета в рюкзаке (или {@link #ALL} — все сразу).
 */
public final class TurnBagActionRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1911;

    /** Продать. */
    public static final int TYPE_SELL = 0;
    /** Положить. */
    public static final int TYPE_PUT = 1;
    /** Автопродажа. */
    public static final int TYPE_AUTO_SELL = 2;
    /** {@code index=-1} — применить ко всему рюкзаку. */
    public static final int ALL = -1;

    private final int type;
    private final int index;

    /**
     * Neither value is checked: pass a TYPE_ constant and either a bag index or ALL.
     */
    public TurnBagActionRequest(int type, int index) {
        this.type = type;
        this.index = index;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(type);
        // ALL goes on the wire as int -1; the body is always 8 bytes.
        out.writeInt(index);
    }
}
