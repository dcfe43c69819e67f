/*
 * Encodes the 5644 request: action, trial and difficulty as bytes, the run id as an int, then the
 * reveal history with a one-byte length prefix ahead of the raw bytes.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** Запрос 5644. */
public final class SolarTrialRequest implements OutgoingRequest {
    public static final int PROTOCOL_ID = 5644;

    private final int action;
    private final int trial;
    private final int difficulty;
    private final int runId;
    private final byte[] reveals;

    public SolarTrialRequest(int action, int trial, int difficulty, int runId, byte[] reveals) {
        // The length goes out through writeByte, so it is capped here at 225. A null array fails
        // on this line with NullPointerException.
        if (reveals.length > 225) {
            throw new IllegalArgumentException("Слишком длинная история открытия клеток");
        }
        this.action = action;
        this.trial = trial;
        this.difficulty = difficulty;
        this.runId = runId;
        // Copied so that later changes to the caller's array cannot alter what encode sends.
        this.reveals = reveals.clone();
    }

    @Override public int protocolId() { return PROTOCOL_ID; }

    @Override
    public void encode(ByteWriter out) {
        out.writeByte(action)
                .writeByte(trial)
                .writeByte(difficulty)
                .writeInt(runId)
                .writeByte(reveals.length)
                .writeBytes(reveals);
    }
}
