/*
 * Outgoing protocol 1504 request whose whole body is one guild id written as a UTF string.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.OutgoingRequest;
import ru.mibevex.ft.common.util.binary.ByteWriter;

/**
 * Запрос на вступление в выбранную гильдию (protocol 1504). Тело: String guildId.
 */
public final class GuildJoinRequest implements OutgoingRequest {

    public static final int PROTOCOL_ID = 1504;

    private final String guildId;

    public GuildJoinRequest(String guildId) {
        this.guildId = guildId;
    }

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public void encode(ByteWriter out) {
        // guildId is passed to writeUTF as given, with no null or empty check here.
        out.writeUTF(guildId);
    }
}
