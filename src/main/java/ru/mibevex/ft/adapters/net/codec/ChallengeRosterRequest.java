/*
 * Asks for the roster of one team under protocol id 2812, which ChallengeRosterDecoder also
 * handles. The payload is just the team id written as a UTF string.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

public final class ChallengeRosterRequest implements OutgoingRequest {
    private final String teamId;

    public ChallengeRosterRequest(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public int protocolId() {
        return 2812;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(teamId);
    }
}
