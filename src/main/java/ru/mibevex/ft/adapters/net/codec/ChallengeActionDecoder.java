/*
 * Decodes the protocol 2811 reply as a UTF request id, an unsigned byte status and two more UTF
 * strings.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

public final class ChallengeActionDecoder implements MessageDecoder<ChallengeActionMessage> {
    public int protocolId() { return 2811; }
    public ChallengeActionMessage decode(ByteReader input) {
        // Arguments are evaluated left to right, so the reads follow the constructor order:
        // requestId, status, message, runId.
        return new ChallengeActionMessage(
                input.readUTF(), input.readUnsignedByte(),
                input.readUTF(), input.readUTF());
    }
}
