/*
 * Requests the sent invitations under protocol id 2815. The payload is empty, so the id alone
 * identifies the request.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ChallengeSentInvitationsRequest implements OutgoingRequest {
    @Override public int protocolId() { return 2815; }
    @Override public void encode(ByteWriter out) {}
}
