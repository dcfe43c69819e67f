package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** An actor leaves the map (protocol 301). */
public final class ActorLeaveMessage implements IncomingMessage {

    /**
     * Empty rather than null until ActorLeaveDecoder fills it.
     */
    public String actorId = "";
}
