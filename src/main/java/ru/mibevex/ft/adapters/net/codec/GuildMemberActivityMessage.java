/*
 * Holds one decoded page of member presence; GuildMemberActivityDecoder fills it and checks its
 * ranges.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Страница присутствия участников гильдии. */
public final class GuildMemberActivityMessage implements IncomingMessage {

    /**
     * online is decoded from a 0 or 1 byte; lastOnlineAtMs is non-negative once decoded.
     */
    public static final class Entry {
        public String actorId;
        public boolean online;
        public long lastOnlineAtMs;
    }

    public int page;
    public int totalPage;
    public long requestId;
    public final List<Entry> entries = new ArrayList<>();
}
