/*
 * Holds the single rank int decoded from a protocol 4711 push.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Server-authoritative rank push. Protocol 4711.
 */
public final class GrinderRankMessage implements IncomingMessage {
    public int rank;
}
