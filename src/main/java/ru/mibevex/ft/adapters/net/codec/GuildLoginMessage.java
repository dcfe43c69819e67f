package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Приветствие гильдии.
 */
public final class GuildLoginMessage implements IncomingMessage {

    /** Название гильдии. */
    public String guildName;

    /** Приветственное сообщение. */
    public String message;
}
