/*
 * Holder filled by OpponentListDecoder, with partners in read order.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

/** Список соперников. */
public final class OpponentListMessage implements IncomingMessage {
    public final List<PartnerBean> partners = new ArrayList<>();
}
