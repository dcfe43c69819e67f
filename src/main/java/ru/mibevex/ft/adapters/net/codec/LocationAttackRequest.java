/*
 * Builds outgoing message 5550, which carries two strings from the constructor, serverId then
 * targetId. They are written with writeUTF in that order, and protocolId returns 5550 directly.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * 5550 LocationAttack — нападение на локацию. Тело:
 * {@code [utf serverId][utf targetId]}.
 */
public final class LocationAttackRequest implements OutgoingRequest {

    private final String serverId;
    private final String targetId;

    public LocationAttackRequest(String serverId, String targetId) {
        this.serverId = serverId;
        this.targetId = targetId;
    }

    @Override
    public int protocolId() {
        return 5550;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(serverId);
        out.writeUTF(targetId);
    }
}
