/*
 * Holds the two ints MapInviteDecoder reads.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class MapInviteMessage implements IncomingMessage {
    public int mapId;
    public int first;
}
