package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** A map actor moves (protocol 303). */
public final class ActorMoveMessage implements IncomingMessage {

    /**
     * Empty rather than null until ActorMoveDecoder fills it.
     */
    public String actorId = "";
    public int x;
    public int y;
}
