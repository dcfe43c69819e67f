/*
 * Both fields default to empty strings rather than null.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SiegeOwnerMessage implements IncomingMessage {
    public String guildId = "";
    public String guildName = "";
}
