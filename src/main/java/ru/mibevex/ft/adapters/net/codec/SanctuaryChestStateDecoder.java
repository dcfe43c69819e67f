/*
 * Turns a protocol 5607 page into a chest layout, or null when any check fails. A header of map,
 * two timestamps and a count comes before at most 16 chest records in fixed field order, and the
 * buffer must be used up exactly.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.SanctuaryChestState;

/** Validates the chest state page; any malformed input yields null. */
public final class SanctuaryChestStateDecoder implements MessageDecoder<SanctuaryChestStateMessage> {
    @Override
    public int protocolId() {
        return 5607;
    }

    @Override
    public SanctuaryChestStateMessage decode(ByteReader in) {
        try {
            int map = in.readInt();
            long now = in.readLong();
            long next = in.readLong();
            int count = in.readInt();
            // The header is rejected before the array is allocated, so the array holds at most 16
            // entries; map must be positive, while now, next and count may be zero.
            if (map <= 0 || now < 0 || next < 0 || count < 0 || count > 16) {
                return null;
            }
            SanctuaryChestState.Chest[] chests = new SanctuaryChestState.Chest[count];
            Set<LocationKey> keys = new HashSet<>();
            for (int i = 0; i < count; i++) {
                LocationKey key = new LocationKey(in.readUTF(), in.readUTF());
                String generation = in.readUTF();
                int tier = in.readUnsignedByte();
                int x = in.readInt();
                int y = in.readInt();
                // tier and state are read unsigned, so the checks below leave only tier 1..4 and
                // state 0..2.
                int state = in.readUnsignedByte();
                if (key.serverId.isEmpty() || key.id.isEmpty() || generation.isEmpty()
                        || tier < 1 || tier > 4 || state > 2
                        || !keys.add(key)) {
                    return null;
                }
                chests[i] = new SanctuaryChestState.Chest(key, generation, tier, x, y, state);
            }
            // Trailing bytes after the counted records also yield null.
            if (in.bytesAvailable() != 0) {
                return null;
            }
            return new SanctuaryChestStateMessage(new SanctuaryChestState(map, now, next, chests));
        } catch (RuntimeException error) {
            return null;
        }
    }
}
