package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/**
 * Общий вид цели и цены ковки для 5592/5593: цель — 5×int (20 байт) в порядке полей
 * {@link NamaiForgeTarget}, цена — 8×int (32 байта) в порядке полей {@link NamaiForgeQuote}.
 */
final class NamaiForgeWire {

    private NamaiForgeWire() {
    }

    static void target(ByteWriter out, NamaiForgeTarget target) {
        out.writeInt(target.mapId);
        out.writeInt(target.roleId);
        out.writeInt(target.slot);
        out.writeInt(target.itemId);
        out.writeInt(target.currentLevel);
    }

    static NamaiForgeTarget target(ByteReader in) {
        return new NamaiForgeTarget(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt());
    }

    static NamaiForgeQuote quote(ByteReader in) {
        return new NamaiForgeQuote(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }
}
