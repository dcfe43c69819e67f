/*
 * Forwards the slot items of a shop update packet to ShopUseCase.onShopUpdate as they arrive.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.ShopUpdateMessage;
import ru.mibevex.ft.boundary.domain.usecase.ShopUseCase;

// Обновление слотов магазина.
public final class ShopUpdateHandler {

    private final ShopUseCase shop;

    public ShopUpdateHandler(ShopUseCase shop) {
        this.shop = shop;
    }

    public void handle(ShopUpdateMessage m) {
        shop.onShopUpdate(m.items);
    }
}
