/*
 * Decodes protocol 530 into wallet balances and shop offers, then an optional tail with one base
 * price per offer and an optional discount timer. Counts are checked against the bytes left before
 * looping, and size mismatches throw IllegalStateException.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ShopBalance;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;

/** protocolId 530 (s2c): кошелёк и каталог магазина. */
public final class ShopCatalogDecoder implements MessageDecoder<ShopCatalogMessage> {
    public static final int PROTOCOL_ID = 530;

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override public ShopCatalogMessage decode(ByteReader in) {
        ShopCatalogMessage m = new ShopCatalogMessage();
        long balances = in.readUnsignedInt();
        // 12 bytes per balance; a hostile length must not allocate the heap.
        if (balances > Math.max(0, in.bytesAvailable() - 4) / 12) {
            throw new IllegalStateException("Оборван кошелёк магазина");
        }
        for (long i = 0; i < balances; i++) {
            m.balances.add(new ShopBalance(in.readInt(), in.readLong()));
        }
        long count = in.readUnsignedInt();
        // 44 bytes per offer; bounding the count here prevents a huge allocation attempt.
        if (count > in.bytesAvailable() / 44) {
            throw new IllegalStateException("Оборван каталог магазина");
        }
        for (long i = 0; i < count; i++) {
            m.offers.add(new ShopCatalogOffer(
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt()));
        }
        if (in.bytesAvailable() > 0) {
            long baseCount = in.readUnsignedInt();
            // baseCount has already been consumed, so tail is whatever remains after one int per
            // offer; e.g. 3 offers with 20 bytes left give 20-12 = 8, meaning a discount long
            // follows.
            long tail = in.bytesAvailable() - baseCount * 4L;
            if (baseCount != m.offers.size() || (tail != 0 && tail != 8)) {
                throw new IllegalStateException("Базовые цены не соответствуют каталогу");
            }
            for (int i = 0; i < m.offers.size(); i++) {
                // Each offer is replaced at its index by a copy carrying its base price, in wire
                // order.
                m.offers.set(i, m.offers.get(i).withBasePrice(in.readInt()));
            }
            if (tail == 8) {
                m.discountsRemainingMs = in.readLong();
                // Accepted range is 1 ms through one day; without the tail the field keeps its
                // default 0.
                if (m.discountsRemainingMs < 1 || m.discountsRemainingMs > 86_400_000L) {
                    throw new IllegalStateException("Некорректный срок действия скидок");
                }
            }
        }
        return m;
    }
}
