/*
 * Holder filled by NamaiTradeDecoder, with fields in wire order; status is 0..10.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Типизированный итог обмена. */
public final class NamaiTradeMessage implements IncomingMessage {
    public int status;
    public String requestId;
    public int mapId;
    public int offerId;
    public int batches;
}
