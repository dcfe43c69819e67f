package ru.mibevex.ft.adapters.net.codec;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.boundary.net.IncomingMessage;
import ru.mibevex.ft.domain.entity.ShopBalance;
import ru.mibevex.ft.domain.entity.ShopCatalogOffer;

public final class ShopCatalogMessage implements IncomingMessage {
    public final List<ShopBalance> balances = new ArrayList<>();
    public final List<ShopCatalogOffer> offers = new ArrayList<>();
    /** Sale time left, in milliseconds, from the optional tail of the message. */
    public long discountsRemainingMs;
}
