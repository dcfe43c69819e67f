/*
 * Applies auction terms read from a binary frame to the lot and relic-offer lists the caller
 * already holds, replacing each matched entry in place. Each section starts with a row count that
 * is checked against the bytes left. Every row must be positive, unique and name an existing
 * entry, and the rows together must cover every entry. version checks a leading format byte and
 * end rejects trailing bytes, and every failure throws IllegalStateException.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.AuctionLot;
import ru.mibevex.ft.domain.entity.AuctionRelicOffer;

final class AuctionTermsCodec {

    private AuctionTermsCodec() {
    }

    static void version(ByteReader in) {
        if (in.readUnsignedByte() != 1)
            throw new IllegalStateException("Неизвестная версия аукциона");
    }

    /**
     * The count is rejected when it is negative or when that many rows of size bytes cannot fit in
     * what remains; with 40 bytes left and size 16, at most 2 rows pass.
     */
    static int count(ByteReader in, int size) {
        int count = in.readInt();
        if (count < 0 || count > in.bytesAvailable() / size)
            throw new IllegalStateException("Повреждены условия аукциона");
        return count;
    }

    /**
     * Each 16-byte row is a long lot id and two ints, lead and increment. lots must be mutable,
     * and the first lot with that id is swapped for its withTerms copy. Ids must be unique and
     * count must equal lots.size(), so when lot ids in the list are distinct, every lot gets terms
     * exactly once.
     */
    static void lots(ByteReader in, List<AuctionLot> lots) {
        int count = count(in, 16);
        Set<Long> seen = new HashSet<>();
        for (int row = 0; row < count; row++) {
            long id = in.readLong();
            int lead = in.readInt(), increment = in.readInt();
            positive(lead, increment);
            if (!seen.add(id))
                throw new IllegalStateException("Повтор условий лота");
            boolean found = false;
            for (int i = 0; i < lots.size(); i++)
                if (lots.get(i).id() == id) {
                    lots.set(i, lots.get(i).withTerms(lead, increment));
                    found = true;
                    break;
                }
            if (!found)
                throw new IllegalStateException("Условия неизвестного лота");
        }
        // Rows are unique and each one matched a lot, so this equality catches lots left without
        // terms.
        if (count != lots.size())
            throw new IllegalStateException("Неполные условия лотов");
    }

    /**
     * Each 12-byte row is a bag index, a quantity and a minimum. The matched offer is rebuilt with
     * its item id and average-price fields kept and the new quantity and minimum taken in.
     */
    static void offers(ByteReader in, List<AuctionRelicOffer> offers) {
        int count = count(in, 12);
        Set<Integer> seen = new HashSet<>();
        for (int row = 0; row < count; row++) {
            int bag = in.readInt(), quantity = in.readInt();
            int minimum = in.readInt();
            positive(quantity, minimum);
            if (!seen.add(bag))
                throw new IllegalStateException("Повтор условий предмета");
            boolean found = false;
            for (int i = 0; i < offers.size(); i++) {
                AuctionRelicOffer o = offers.get(i);
                if (o.bagIndex() == bag) {
                    offers.set(i, new AuctionRelicOffer(o.itemId(), bag,
                            o.averagePrice(), o.hasAverage(), quantity, minimum));
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new IllegalStateException("Условия неизвестного предмета");
        }
        if (count != offers.size())
            throw new IllegalStateException("Неполные условия предметов");
    }

    /**
     * Both values must be at least 1; zero or negative input throws.
     */
    static void positive(int quantity, int price) {
        if (quantity <= 0 || price <= 0)
            throw new IllegalStateException("Неверные условия аукциона");
    }

    static void end(ByteReader in) {
        if (in.bytesAvailable() != 0)
            throw new IllegalStateException("Лишние условия аукциона");
    }
}
