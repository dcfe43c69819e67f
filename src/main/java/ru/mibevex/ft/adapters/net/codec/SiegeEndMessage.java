/*
 * guildName starts empty rather than null until SiegeEndDecoder fills it.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class SiegeEndMessage implements IncomingMessage {
    public String guildName = "";
    public int mode;
}
