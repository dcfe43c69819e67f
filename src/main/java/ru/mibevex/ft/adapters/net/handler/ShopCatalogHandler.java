/*
 * Forwards balances, offers and the remaining discount time in milliseconds from a shop catalog
 * packet to ShopUseCase.onCatalog, without mapping them.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ShopCatalogMessage;
import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;

// Каталог магазина: балансы, предложения и остаток времени скидок.
public final class ShopCatalogHandler {

    private final ShopUseCase shop;

    public ShopCatalogHandler(ShopUseCase shop) {
        this.shop = shop;
    }

    public void handle(ShopCatalogMessage m) {
        shop.onCatalog(m.balances, m.offers, m.discountsRemainingMs);
    }
}
