package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Incoming 1501: the guild board, a list of
 * {actorId, name, mageId, level, time} entries.
 */
public final class GuildPosterMessage implements IncomingMessage {

    public static final class Entry {
        /**
         * Strings start empty rather than null; the decoder overwrites both from the wire.
         */
        public String actorId = "";
        public String name = "";
        public int mageId;
        public int level;
        public long time;
    }

    /**
     * Holds entries in the order they were read.
     */
    public final List<Entry> entries = new ArrayList<>();
}
