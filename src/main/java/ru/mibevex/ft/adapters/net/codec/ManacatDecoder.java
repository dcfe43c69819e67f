/*
 * Decodes protocol 5630 into a ManacatMessage holding a ManacatState. It returns null instead of a
 * message if any header field is out of range, a car entry is malformed, bytes remain after the
 * last string, or a read throws IllegalStateException.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.ManacatState;

public final class ManacatDecoder implements MessageDecoder<ManacatMessage> {
    @Override public int protocolId() { return 5_630; }

    @Override
    public ManacatMessage decode(ByteReader in) {
        try {
            int handle = in.readInt();
            int id = in.readInt();
            String requestId = in.readUTF();
            String nonce = in.readUTF();
            int stardust = in.readInt();
            int wireActive = in.readInt();
            int wireWin = in.readUnsignedByte();
            int dataLength = in.readInt();
            // The accepted ranges are handle 0 to 12, id 0 to 8, stardust 0 or more, wireActive -1
            // to 1, wireWin 0 or 1, and 0 to 2 car entries.
            if (handle < 0 || handle > 12 || id < 0 || id > 8
                    || stardust < 0 || wireActive < -1 || wireActive > 1
                    || wireWin > 1 || dataLength < 0 || dataLength > 2) return null;
            List<ManacatState.Car> cars = new ArrayList<>();
            // Two car models, each with exactly four part levels.
            boolean[] seenModels = new boolean[2];
            // Each entry is a model int, a part count int, and then that many part ints.
            for (int index = 0; index < dataLength; index++) {
                int model = in.readInt();
                int partLength = in.readInt();
                // Each model is 0 or 1 and may appear only once. For example, a second entry for
                // model 1 returns null. Every car must also list exactly four parts.
                if (model < 0 || model > 1
                        || seenModels[model] || partLength != 4) return null;
                seenModels[model] = true;
                int[] parts = new int[4];
                for (int part = 0; part < parts.length; part++) {
                    parts[part] = in.readInt();
                    // Each part level must lie between 0 and 100 inclusive.
                    if (parts[part] < 0 || parts[part] > 100) return null;
                }
                cars.add(new ManacatState.Car(model, parts));
            }
            String rankHistory = in.readUTF();
            // A wireActive of -1 means none. A value of 0 or 1 must name a model that was sent, so
            // wireActive 1 with only model 0 present returns null. The >= 0 test also keeps the
            // array index valid.
            if (in.bytesAvailable() != 0 || wireActive >= 0 && !seenModels[wireActive]) return null;
            return new ManacatMessage(new ManacatState(handle, id, requestId, nonce, stardust,
                    wireActive, wireWin == 1, cars, rankHistory));
        } catch (IllegalStateException ignored) {
            return null;
        }
    }
}
