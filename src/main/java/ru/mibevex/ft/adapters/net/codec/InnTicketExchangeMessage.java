/*
 * Holder for the nine ints that InnTicketExchangeDecoder reads. requestId echoes the id given to
 * InnTicketExchangeRequest; the other fields are stored exactly as received.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/**
 * 1211 — ответ на обмен фишек.
 */
public final class InnTicketExchangeMessage implements IncomingMessage {

    public int requestId;
    public int status;
    public int fromType;
    public int toType;
    public int count;
    public int spent;
    public int gained;
    public int fromBalance;
    public int toBalance;
}
