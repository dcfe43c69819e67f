/*
 * Decodes a protocol 5594 page of member presence entries into a GuildMemberActivityMessage. It
 * checks the header before reading any entry, checks each entry as it is read, and finally checks
 * that no bytes remain. Any failed check throws IllegalStateException.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.MessageDecoder;
import ru.mibevex.ft.common.util.binary.ByteReader;

/**
 * Страница присутствия участников гильдии (protocol 5594). Тело:
 * {@code int page, int totalPage, long requestId, int entryCount} + {@code entryCount} записей
 * {@code [String actorId, byte online, long lastOnlineAtMs]}, не более 10 на страницу.
 */
public final class GuildMemberActivityDecoder implements MessageDecoder<GuildMemberActivityMessage> {

    public static final int PROTOCOL_ID = 5594;

    @Override
    public int protocolId() {
        return PROTOCOL_ID;
    }

    @Override
    public GuildMemberActivityMessage decode(ByteReader in) {
        GuildMemberActivityMessage result = new GuildMemberActivityMessage();
        result.page = in.readInt();
        result.totalPage = in.readInt();
        result.requestId = in.readLong();
        int size = in.readInt();
        // Header checks run before the loop so a bad size never drives reads; page 0 is valid only
        // with totalPage 0, so page 0 with totalPage 3 throws, and size must be 0 to 10.
        if (result.page < 0
                || result.totalPage < 0
                || size < 0
                || size > 10
                || (result.page == 0 && result.totalPage != 0)) {
            throw new IllegalStateException("Некорректная страница присутствия гильдии");
        }
        for (int i = 0; i < size; i++) {
            GuildMemberActivityMessage.Entry entry = new GuildMemberActivityMessage.Entry();
            entry.actorId = in.readUTF();
            int online = in.readUnsignedByte();
            entry.lastOnlineAtMs = in.readLong();
            // readUnsignedByte yields 0 to 255, so only 0 and 1 pass, mapped to false and true.
            if (online > 1 || entry.lastOnlineAtMs < 0) {
                throw new IllegalStateException("Некорректное присутствие участника гильдии");
            }
            entry.online = online == 1;
            result.entries.add(entry);
        }
        // Trailing bytes throw.
        if (in.bytesAvailable() != 0) {
            throw new IllegalStateException("Лишние данные присутствия гильдии");
        }
        return result;
    }
}
