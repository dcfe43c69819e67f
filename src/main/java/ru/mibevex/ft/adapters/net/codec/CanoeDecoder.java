/*
 * Reads a protocol 5640 canoe snapshot in one strict pass, in this order: three unsigned bytes, a
 * string, an int and three longs, eight ints, two more ints, two unsigned bytes, then a counted
 * list of places. Every value except play time is handed to the CanoeSnapshot constructor. Errors
 * are thrown, not turned into null.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.CanoeSnapshot;

/**
 * Декодирует протокол 5640 — полный снимок каноэ.
 * Более 20 мест рейтинга или лишние байты в конце → {@link IllegalStateException}.
 */
public final class CanoeDecoder implements MessageDecoder<CanoeMessage> {

    @Override
    public int protocolId() {
        return 5640;
    }

    @Override
    public CanoeMessage decode(ByteReader in) {
        int status = in.readUnsignedByte();
        int itemBackTime = in.readUnsignedByte();
        int speedupLeftCnt = in.readUnsignedByte();

        String runId = in.readUTF();
        int massSeqId = in.readInt();
        long nextNoticeServerTime = in.readLong();
        long serverHeartbeatNo = in.readLong();
        long startServerTime = in.readLong();

        int serverLogicTick = in.readInt();
        int lastActionTick = in.readInt();
        int posX = in.readInt();
        int posY = in.readInt();

        int targetCellX = in.readInt();
        int targetCellY = in.readInt();
        int remainDistance = in.readInt();
        int estimateStepCount = in.readInt();

        // Play time is read to keep the layout; the snapshot has no field for it.
        int playTimeMs = in.readInt();
        int bickerCnt = in.readInt();

        int freeBoostLeft = in.readUnsignedByte();
        int noAiReasonMask = in.readUnsignedByte();

        // The count is an unsigned byte, so it ranges from 0 to 255. Any value above 20, for
        // example 21, is rejected before the list is allocated or any place is read.
        int topPlaceCount = in.readUnsignedByte();
        if (topPlaceCount > 20) {
            throw new IllegalStateException("Слишком много мест в рейтинге каноэ");
        }
        List<CanoeSnapshot.Place> topPlaces = new ArrayList<>(topPlaceCount);
        for (int index = 0; index < topPlaceCount; index++) {
            // Java evaluates arguments left to right, so each place reads its UTF string before
            // its int.
            topPlaces.add(new CanoeSnapshot.Place(in.readUTF(), in.readInt()));
        }

        // A leftover byte means the layout did not match, so the snapshot is refused rather than
        // built from misaligned fields.
        if (in.bytesAvailable() != 0) {
            throw new IllegalStateException("Лишние байты снимка каноэ");
        }

        // The arguments must follow the CanoeSnapshot constructor order exactly. playTimeMs has no
        // slot between estimateStepCount and bickerCnt.
        return new CanoeMessage(new CanoeSnapshot(
                status, itemBackTime, speedupLeftCnt,
                runId, massSeqId, nextNoticeServerTime, serverHeartbeatNo, startServerTime,
                serverLogicTick, lastActionTick, posX, posY,
                targetCellX, targetCellY, remainDistance, estimateStepCount,
                bickerCnt,
                freeBoostLeft, noAiReasonMask,
                topPlaces));
    }
}
