/*
 * Fills one new BossInfoMessage per call and returns it. The two optional tails are found only by
 * leftover bytes, and their flags tell callers whether the matching fields hold real data or their
 * defaults.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Декодирует протокол 2101 — HP босса и рейтинг урона.
 * Сперва HP и таблица рейтинга, затем, если остались байты, — рекорд,
 * затем, если байты ещё остались, — данные подарка.
 */
public final class BossInfoDecoder implements MessageDecoder<BossInfoMessage> {

    public static final int PROTOCOL_ID = 2101;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public BossInfoMessage decode(ByteReader in) {
        BossInfoMessage message = new BossInfoMessage();
        message.maxHp = in.readLong();
        message.nowHp = in.readLong();
        // The count comes straight from the stream. Zero or a negative value skips the loop and
        // leaves the list empty.
        int count = in.readInt();
        for (int index = 0; index < count; index++) {
            BossRankBean bean = new BossRankBean();
            bean.id = in.readUTF();
            bean.name = in.readUTF();
            bean.damageHp = in.readLong();
            message.list.add(bean);
        }
        // Any remaining byte means the record tail is present. Without it, maxDamage stays 0,
        // maxName stays empty and hasRecord stays false.
        if (in.bytesAvailable() > 0) {
            message.maxDamage = in.readLong();
            message.maxName = in.readUTF();
            message.hasRecord = true;
        }
        // This is checked only after the record tail has been consumed, so gift data is read only
        // when a record precedes it. Gift fields sent without a record would be read as the
        // record.
        if (in.bytesAvailable() > 0) {
            message.hpStep = in.readInt();
            message.giftCd = in.readInt();
            message.giftId = in.readInt();
            message.hasGift = true;
        }
        return message;
    }
}
