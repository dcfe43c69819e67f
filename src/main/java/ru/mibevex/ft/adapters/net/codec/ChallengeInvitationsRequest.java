/*
 * Asks for the invitation inbox on protocol 2814 with an empty body. ChallengeInvitationsDecoder
 * reads the reply.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ChallengeInvitationsRequest implements OutgoingRequest {
    public int protocolId() { return 2814; }
    @Override public void encode(ByteWriter output) {}
}
