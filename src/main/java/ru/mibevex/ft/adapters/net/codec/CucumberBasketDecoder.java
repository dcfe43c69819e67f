/*
 * Decodes the cucumber basket state into a CucumberBasket wrapped in a CucumberBasketMessage.
 * decode turns any runtime exception thrown by read into null.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.CucumberBasket;
import ru.mibevex.ft.domain.entity.LocationKey;

/** S2C 5603: состояние временной корзины огурцов. */
public final class CucumberBasketDecoder implements MessageDecoder<CucumberBasketMessage> {

    @Override
    public int protocolId() {
        // The protocol id is a literal here rather than a PROTOCOL_ID constant.
        return 5603;
    }

    @Override
    public CucumberBasketMessage decode(ByteReader in) {
        try {
            return read(in);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads all twelve fields first and only then validates them together. A bad value and a
     * truncated body both surface as exceptions that decode catches.
     */
    private CucumberBasketMessage read(ByteReader in) {
        int map = in.readInt();
        long time = in.readLong();
        int mode = in.readUnsignedByte();
        String id = in.readUTF();
        int x = in.readInt();
        int y = in.readInt();
        int count = in.readInt();
        LocationKey actor = new LocationKey(in.readUTF(), in.readUTF());
        int fromX = in.readInt();
        int fromY = in.readInt();
        int added = in.readInt();
        LocationKey mob = new LocationKey(in.readUTF(), in.readUTF());
        // mode, read as an unsigned byte, must be 0, 1 or 2. count and added must not be negative,
        // and no bytes may remain. For example, mode 3 or one extra trailing byte rejects the
        // message.
        if (mode > 2 || count < 0 || added < 0 || in.bytesAvailable() != 0) {
            throw new IllegalStateException("Некорректное состояние корзины огурцов");
        }
        return new CucumberBasketMessage(new CucumberBasket(
                map, time, mode, id, x, y, count, actor, fromX, fromY, added, mob));
    }
}
