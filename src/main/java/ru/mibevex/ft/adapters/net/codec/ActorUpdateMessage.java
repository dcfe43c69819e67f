package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** A map actor updates its state (protocol 315). */
public final class ActorUpdateMessage implements IncomingMessage {

    /**
     * Null until ActorUpdateDecoder sets it from ActorInfoBean.read.
     */
    public ActorInfoBean actor;
}
