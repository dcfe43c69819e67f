package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** 4800 — на нас вызвали на дуэль. */
public final class DuelInviteMessage implements IncomingMessage {
    /**
     * Defaults are empty strings, so the fields are never null before decoding.
     */
    public String actorId = "";
    public String actorName = "";
}
