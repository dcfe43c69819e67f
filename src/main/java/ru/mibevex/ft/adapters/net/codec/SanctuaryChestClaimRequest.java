/*
 * Builds the outbound claim for one sanctuary chest under protocol 5606, writing a request id
 * followed by the chest's two-part location key.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;
import ru.mibevex.ft.domain.entity.LocationKey;

/** Claim of a single sanctuary chest. */
public final class SanctuaryChestClaimRequest implements OutgoingRequest {
    private final String id;
    private final LocationKey chest;

    public SanctuaryChestClaimRequest(String id, LocationKey chest) {
        this.id = id;
        this.chest = chest;
    }

    @Override
    public int protocolId() {
        return 5606;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(id);
        // Key parts go serverId first, then id, the same order SanctuaryChestStateDecoder reads
        // them in.
        out.writeUTF(chest.serverId);
        out.writeUTF(chest.id);
    }
}
