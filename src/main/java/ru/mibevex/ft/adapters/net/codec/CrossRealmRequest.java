package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * C2S 3613: вход и выход из мирового уровня и режим Тьмы.
 *
 * <p>Единое поле mode: 0 = войти, 1 = выйти, 10 + флажок = режим Тьмы,
 * 20 + множитель - 1 = множитель раундов.
 */
public final class CrossRealmRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 3613;

    public static final int MODE_ENTER = 0;
    public static final int MODE_LEAVE = 1;
    /**
     * Base values that darkMode and roundMult add to; the constructor also accepts any raw mode.
     */
    public static final int MODE_DARK_MODE = 10;
    public static final int MODE_ROUND_MULT = 20;

    private final int mode;

    public CrossRealmRequest(int mode) {
        this.mode = mode;
    }

    /** Флажок режима Тьмы: checked 0/1 → mode 10/11. */
    public static CrossRealmRequest darkMode(int checkbox) {
        // Example: checkbox 1 gives mode 11. Values other than 0/1 are not rejected.
        return new CrossRealmRequest(MODE_DARK_MODE + checkbox);
    }

    /** Множитель раундов: mult → mode 20 + mult - 1. */
    public static CrossRealmRequest roundMult(int mult) {
        // Example: mult 1 gives 20, and mult 3 gives 22. mult is not range checked.
        return new CrossRealmRequest(MODE_ROUND_MULT + mult - 1);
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
