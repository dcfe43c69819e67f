/*
 * Encodes request 1003 to enter an instance battle as three integers: instance id, mode and
 * auto-sale flag. The public constructor gives a manual entry with mode 0 and auto-sale 0. The
 * sweep factory sets mode 1 and maps its boolean to 1 or 0.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C→S 1003 — вход в бой инстанса. payload = (int instanceId, int mode, int autoSale). */
public final class EnterBattleRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1003;
    private static final int MODE_MANUAL = 0;
    private static final int MODE_SWEEP = 1;
    private static final int NO_AUTO_SALE = 0;
    private static final int AUTO_SALE = 1;

    private final int instanceId;
    private final int mode;
    private final int autoSale;

    public EnterBattleRequest(int instanceId) {
        this(instanceId, MODE_MANUAL, NO_AUTO_SALE);
    }

    /**
     * Private, so mode and auto-sale can only come from the constant pairs chosen by the public
     * constructor and by sweep.
     */
    private EnterBattleRequest(int instanceId, int mode, int autoSale) {
        this.instanceId = instanceId;
        this.mode = mode;
        this.autoSale = autoSale;
    }

    /** Запрос на быстрое прохождение автоматически (подметание). */
    public static EnterBattleRequest sweep(int instanceId, boolean autoSale) {
        return new EnterBattleRequest(instanceId, MODE_SWEEP, autoSale ? AUTO_SALE : NO_AUTO_SALE);
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeInt(instanceId);
        out.writeInt(mode);
        out.writeInt(autoSale);
    }
}
