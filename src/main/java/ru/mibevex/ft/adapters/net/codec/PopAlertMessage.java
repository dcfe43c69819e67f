package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * Ответ protocol 10 — алерт сервера.
 */
public final class PopAlertMessage implements IncomingMessage {

    /** Сырое тело алерта. */
    public String msg;
}
