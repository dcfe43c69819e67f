/*
 * Holds the node, level and silver from a 1702 reply.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class MagicPositionLevelUpMessage implements IncomingMessage {
    public int node, level, silver;
}
