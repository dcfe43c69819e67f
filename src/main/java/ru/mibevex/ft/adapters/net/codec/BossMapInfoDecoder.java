/*
 * Decodes the protocol 2100 reply as five consecutive ints into a new BossMapInfoMessage, in the
 * order bossId, bossLevel, remain, pass, actorNum. The body has no optional part and no checks, so
 * reordering these reads would shift every field.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодирует протокол 2100 — данные карты босса.
 */
public final class BossMapInfoDecoder implements MessageDecoder<BossMapInfoMessage> {

    public static final int PROTOCOL_ID = 2100;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BossMapInfoMessage decode(ByteReader in) {
        BossMapInfoMessage message = new BossMapInfoMessage();
        message.bossId = in.readInt();
        message.bossLevel = in.readInt();
        message.remain = in.readInt();
        message.pass = in.readInt();
        message.actorNum = in.readInt();
        return message;
    }
}
