/*
 * Parses a protocol 5590 price list in up to three sections. The first is a header plus the
 * offers, the second an optional bonus section, the third an optional percent. Any violation
 * returns null, never a partial list. Offers keep the server's order. The bonus and the percent
 * replace entries in place with new NamaiShopOffer instances.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.NamaiShopOffer;

/** Декодер прайс-листа; при любом нарушении формата кадр отклоняется целиком. */
public final class NamaiCatalogDecoder implements MessageDecoder<NamaiCatalogMessage> {
    @Override
    public int protocolId() {
        return 5590;
    }

    @Override
    public NamaiCatalogMessage decode(ByteReader in) {
        // 7 bytes is the header: 1 status byte + 4 for mapId + 2 for the offer count.
        if (in.bytesAvailable() < 7) {
            return null;
        }
        NamaiCatalogMessage response = new NamaiCatalogMessage();
        response.status = in.readUnsignedByte();
        response.mapId = in.readInt();
        int count = in.readUnsignedShort();
        // Each offer is five ints, 20 bytes, and at most 64 offers are allowed. For example, a
        // count of 3 needs at least 60 more bytes. status may be 0..9.
        if (response.status > 9 || count > 64
                || in.bytesAvailable() < count * 20) {
            return null;
        }
        // Collects offer ids so that duplicates reject the frame; the bonus section later checks
        // its references against this same set.
        Set<Integer> unique = new HashSet<>();
        try {
            for (int i = 0; i < count; i++) {
                NamaiShopOffer offer = new NamaiShopOffer(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
                if (!unique.add(offer.id)) {
                    return null; // два входа не должны молча перезаписать друг друга
                }
                response.offers.add(offer);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Bytes left after the offers start the bonus section: a 2-byte count, then 12-byte
        // triples of offer id, bonus id and bonus count. The rest must be exactly count*12 bytes,
        // or that plus 4 for the percent. With 2 bonuses, 24 or 28 bytes must remain.
        if (in.bytesAvailable() != 0) {
            if (in.bytesAvailable() < 2) return null;
            int weightedCount = in.readUnsignedShort();
            if (weightedCount > count
                    || (in.bytesAvailable() != weightedCount * 12
                    && in.bytesAvailable() != weightedCount * 12 + 4)) {
                return null;
            }
            Set<Integer> weightedIds = new HashSet<>();
            for (int i = 0; i < weightedCount; i++) {
                int offerId = in.readInt();
                int bonusId = in.readInt();
                int bonusCount = in.readInt();
                // Each bonus must name a known offer, at most once, with a positive bonus id and
                // count.
                if (!unique.contains(offerId) || !weightedIds.add(offerId)
                        || bonusId <= 0 || bonusCount <= 0) {
                    return null;
                }
                // Scans the list and replaces the matching offer with a copy that carries the
                // bonus; ids are unique, so at most one entry matches.
                for (int i2 = 0; i2 < response.offers.size(); i2++) {
                    NamaiShopOffer old = response.offers.get(i2);
                    if (old.id == offerId) {
                        response.offers.set(i2, new NamaiShopOffer(old.id, old.receiveItemId, old.receiveCount,
                                old.payItemId, old.payCount, bonusId, bonusCount));
                    }
                }
            }
        }
        // After the bonus section, only one int may remain: the percent. A percent can only follow
        // a bonus section, even an empty one. With 4 bytes left after the offers, the bonus branch
        // reads 2 of them as a count and leaves 2, which never equals count*12 or count*12+4.
        // Sending 00 00 and then the percent gives count 0 with 4 left, which is accepted.
        if (in.bytesAvailable() != 0) {
            if (in.bytesAvailable() != 4) return null;
            int percent = in.readInt();
            // Only 0, 5, 10, 15 or 20 is accepted, and the value is applied to every offer through
            // withBenefit.
            if (percent < 0 || percent > 20 || (percent % 5) != 0) return null;
            int adjustedCount = response.offers.size();
            for (int i = 0; i < adjustedCount; i++) {
                response.offers.set(i, response.offers.get(i).withBenefit(percent));
            }
        }
        return response;
    }
}
