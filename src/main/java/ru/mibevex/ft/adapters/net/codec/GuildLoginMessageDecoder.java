/*
 * Decodes protocol 5595 into a GuildLoginMessage of two strings and rejects any body with bytes
 * left after them.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Приветствие гильдии (protocol 5595). Тело: {@code String guildName, String message}.
 */
public final class GuildLoginMessageDecoder implements MessageDecoder<GuildLoginMessage> {

    @Override
    public int protocolId() {
        return 5595;
    }

    @Override
    public GuildLoginMessage decode(ByteReader in) {
        GuildLoginMessage result = new GuildLoginMessage();
        result.guildName = in.readUTF();
        result.message = in.readUTF();
        // The body must end exactly here: any leftover byte throws, and the partly filled result
        // is discarded.
        if (in.bytesAvailable() != 0) {
            throw new IllegalStateException("Лишние данные приветствия гильдии");
        }
        return result;
    }
}
