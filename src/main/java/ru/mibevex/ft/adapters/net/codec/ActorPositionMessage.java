/*
 * Result of ActorPositionDecoder; actorId defaults to an empty string and both coordinates to
 * zero.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Actor position update (protocol 339). */
public final class ActorPositionMessage implements IncomingMessage {

    public String actorId = "";
    public int x;
    public int y;
}
