/*
 * Declares NPC shop operations: shelf lists offers for a region, guildShelf takes no argument, and
 * buy takes one id that may be itemOrGoodsId.
 */
package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.NpcShopOffer;

public interface NpcShopUseCase {
    List<NpcShopOffer> shelf(int region);

    List<NpcShopOffer> guildShelf();

    void buy(int itemOrGoodsId);

    void open(int region);

    /** Спец-вкладка NPC: покупка манабилета. */
    default void onManacatPurchase(Runnable open) {
    }
}
