/*
 * Decodes a flower payload into a FlowerInfoMessage in a fixed order: three unsigned bytes into
 * times, an int-counted list of mode/flag byte pairs into unlocked, an int-counted list of
 * records, then a trailing int flowerCount. Every read advances the same ByteReader, so the order
 * of reads must match the sender's layout exactly.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class FlowerInfoDecoder implements MessageDecoder<FlowerInfoMessage> {
    public static final int PROTOCOL_ID = 0xF3F;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public FlowerInfoMessage decode(ByteReader in) {
        FlowerInfoMessage msg = new FlowerInfoMessage();
        for (int i = 0; i < msg.times.length; i++) {
            msg.times[i] = in.readUnsignedByte();
        }
        int unlockCount = in.readInt();
        for (int i = 0; i < unlockCount; i++) {
            int mode = in.readUnsignedByte();
            int flag = in.readUnsignedByte();
            // Both bytes of a pair are consumed, but a mode outside 0..2 is dropped. For example,
            // the pair (5, 1) leaves unlocked unchanged.
            if (mode >= 0 && mode < msg.unlocked.length) msg.unlocked[mode] = flag;
        }
        int recordCount = in.readInt();
        for (int i = 0; i < recordCount; i++) {
            // Each record is read as int id, UTF name, int mageId, long date and int num. A zero
            // or negative count leaves records empty.
            FlowerRecordBean rec = new FlowerRecordBean();
            rec.id = in.readInt();
            rec.name = in.readUTF();
            rec.mageId = in.readInt();
            rec.date = in.readLong();
            rec.num = in.readInt();
            msg.records.add(rec);
        }
        msg.flowerCount = in.readInt();
        return msg;
    }
}
