/*
 * Decodes protocol 5605 into a MaturityCrystalEffectsMessage. It reads a header of source map,
 * expiry, location, multiplier and effect count, then up to three effect rows. Any check that
 * fails, any leftover byte, or any RuntimeException during decoding turns the result into null, so
 * callers receive either a complete state or nothing.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.HashSet;
import java.util.Set;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.LocationKey;
import ru.mibevex.ft.domain.entity.MaturityCrystalEffects;

/** Decodes and structurally validates the maturity crystal effects state. */
public final class MaturityCrystalEffectsDecoder
        implements MessageDecoder<MaturityCrystalEffectsMessage> {

    @Override
    public int protocolId() {
        return 5_605;
    }

    @Override
    public MaturityCrystalEffectsMessage decode(ByteReader in) {
        try {
            int sourceMap = in.readInt();
            long expires = in.readLong();
            // The two strings are read in argument order, left to right, before the LocationKey is
            // built.
            LocationKey location = new LocationKey(in.readUTF(), in.readUTF());
            int multiplier = in.readInt();
            int effectsLength = in.readInt();
            // The source map must be positive, the expiry 0 or more, and the multiplier at least
            // 1. The count must be 0 to 3, and both location strings must be non-empty. For
            // example, a count of 4 returns null before any effect is read.
            if (sourceMap <= 0 || expires < 0
                    || multiplier < 1
                    || effectsLength < 0
                    || effectsLength > 3
                    || location.serverId.isEmpty() || location.id.isEmpty()) return null;
            MaturityCrystalEffects.Effect[] effects =
                    new MaturityCrystalEffects.Effect[effectsLength];
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < effectsLength; i++) {
                String id = in.readUTF();
                long itemExpires = in.readLong();
                // seen.add returns false on a repeated id, so two effects with the same id reject
                // the whole message, as does an empty id or a negative expiry.
                if (id.isEmpty() || itemExpires < 0 || !seen.add(id)) return null;
                effects[i] = new MaturityCrystalEffects.Effect(id, itemExpires);
            }
            // The body must end exactly after the last effect, and any extra bytes return null.
            if (in.bytesAvailable() != 0) return null;
            return new MaturityCrystalEffectsMessage(new MaturityCrystalEffects(
                    sourceMap, expires, location, multiplier, effects));
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
