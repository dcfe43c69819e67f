/*
 * Asks for an enemy's details by sending two strings, serverId then id. ContinentEnemyInfoDecoder
 * reads the reply under the same id 5557, starting with a matching pair of strings for its target
 * key.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/** C2S 5557: запросить параметры выбранного противника. */
public final class ContinentEnemyInfoRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 5557;

    private final String serverId;
    private final String id;

    public ContinentEnemyInfoRequest(String serverId, String id) {
        this.serverId = serverId;
        this.id = id;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        out.writeUTF(serverId);
        out.writeUTF(id);
    }
}
