/*
 * Holder filled by NamaiCatalogDecoder, with status and mapId from the header. The final offers
 * list starts empty; the decoder appends to it and then replaces entries in place when applying
 * bonuses and the percent.
 */
package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.NamaiShopOffer;

/** Типизированный прайс-лист каталога; порядок строк равен порядку сервера. */
public final class NamaiCatalogMessage implements IncomingMessage {
    public int status;
    public int mapId;
    public final List<NamaiShopOffer> offers = new ArrayList<>();
}
