/*
 * Holder filled by NamaiForgePreviewDecoder: a status of 0..11, plus the target and quote read
 * through NamaiForgeWire.
 */
package ru.mibevex.ft.adapters.net.codec;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.NamaiForgeQuote;
import ru.mibevex.ft.domain.entity.NamaiForgeTarget;

/** Превью ковки: статус, цель и цена. */
public final class NamaiForgePreviewMessage implements IncomingMessage {
    public int status;
    public NamaiForgeTarget target;
    public NamaiForgeQuote quote;
}
