/*
 * Holds one protocol 2811 reply in four final fields set once by the constructor. status comes
 * from a single unsigned byte, so it lies between 0 and 255.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class ChallengeActionMessage implements IncomingMessage {
    public final String requestId;
    public final int status;
    public final String message;
    public final String runId;
    public ChallengeActionMessage(String requestId, int status,
                                  String message, String runId) {
        this.requestId = requestId;
        this.status = status;
        this.message = message;
        this.runId = runId;
    }
}
