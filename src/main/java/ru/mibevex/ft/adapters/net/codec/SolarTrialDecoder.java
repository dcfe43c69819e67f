/*
 * Decodes the 5644 reply into a SolarTrialSnapshot wrapped in a SolarTrialMessage. It reads four
 * unsigned bytes, five ints and a byte-counted history, in that order.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;
import ru.mibevex.ft.domain.entity.SolarTrialSnapshot;

/** Decoder для 5644. */
public final class SolarTrialDecoder implements MessageDecoder<SolarTrialMessage> {
    @Override public int protocolId() { return 5644; }

    @Override
    public SolarTrialMessage decode(ByteReader in) {
        int event = in.readUnsignedByte();
        int gameStatus = in.readUnsignedByte();
        int stage = in.readUnsignedByte();
        int difficulty = in.readUnsignedByte();
        int runId = in.readInt();
        int timeLeft = in.readInt();
        int bet = in.readInt();
        int warrior = in.readInt();
        int total = in.readInt();
        // The history is prefixed by a single unsigned-byte length and read as exactly that many
        // raw bytes.
        int historyCount = in.readUnsignedByte();
        byte[] history = in.readBytes(historyCount);
        // The body must end exactly after the history. Any trailing byte makes decoding fail
        // instead of being ignored, so a partial snapshot is never returned.
        if (in.bytesAvailable() != 0) {
            throw new IllegalStateException("Лишние байты испытания пирамиды");
        }
        return new SolarTrialMessage(new SolarTrialSnapshot(
                event, gameStatus, stage, difficulty, runId, timeLeft, bet, warrior, total, history));
    }
}
