/*
 * Maps each offer bean in a shop catalogue message to a CrystalShopOffer and delivers the whole
 * list to the crystal-shop use case in one call.
 */
package ru.mibevex.ft.adapters.net.handler;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.net.codec.ExchangeShopCatalogMessage;
import ru.mibevex.ft.adapters.net.codec.ExchangeShopOfferBean;
import ru.mibevex.ft.boundary.domain.usecase.CrystalShopUseCase;
import ru.mibevex.ft.domain.entity.CrystalShopOffer;

/** Translates the crystal-shop catalogue wire message into domain offers. */
public final class ExchangeShopCatalogHandler {
    private final CrystalShopUseCase crystalShop;

    public ExchangeShopCatalogHandler(CrystalShopUseCase crystalShop) {
        this.crystalShop = crystalShop;
    }

    public void handle(ExchangeShopCatalogMessage message) {
        // The list is presized to the bean count and filled in wire order, so offer positions
        // match the message; an empty catalogue still reaches onCatalog as an empty list.
        List<CrystalShopOffer> offers = new ArrayList<>(message.list.size());
        for (ExchangeShopOfferBean e : message.list) {
            offers.add(new CrystalShopOffer(e.id, e.index, e.num, e.itemId, e.needId, e.needNum));
        }
        crystalShop.onCatalog(offers);
    }
}
