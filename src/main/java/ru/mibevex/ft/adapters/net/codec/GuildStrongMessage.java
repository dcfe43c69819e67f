package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Incoming 1516: the mage's id, display name and, when the server supplies
 * it, the actorId.
 */
public final class GuildStrongMessage implements IncomingMessage {

    public int mageId;
    public String name;
    /**
     * Stays empty when the 1516 payload ends right after the name.
     */
    public String actorId = "";
}
