/*
 * Holder filled by NamaiForgeDevelopDecoder: a status of 0..11, a request id that passed the
 * canonical UUID check, and the target and quote read through NamaiForgeWire.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/** Итог ковки: статус, заявка, цель и цена. */
public final class NamaiForgeDevelopMessage implements IncomingMessage {
    public int status;
    public String requestId;
    public NamaiForgeTarget target;
    public NamaiForgeQuote quote;
}
