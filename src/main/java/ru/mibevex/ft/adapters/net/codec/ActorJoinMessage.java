package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** An actor enters the map (protocol 300). */
public final class ActorJoinMessage implements IncomingMessage {

    public int mapId;
    /**
     * Null until ActorJoinDecoder sets it.
     */
    public ActorInfoBean actor;
}
