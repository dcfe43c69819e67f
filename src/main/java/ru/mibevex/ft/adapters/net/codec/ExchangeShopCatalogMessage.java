/*
 * Holds the result of decoding a 519 frame: the offer list in wire order, plus the end time
 * integer that follows it.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;

public final class ExchangeShopCatalogMessage implements IncomingMessage {
    public final List<ExchangeShopOfferBean> list = new ArrayList<>();
    public int endTime;
}
