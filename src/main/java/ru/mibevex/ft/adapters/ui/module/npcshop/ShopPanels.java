package ru.mibevex.ft.adapters.ui.module.npcshop;

import ru.mibevex.ft.domain.entity.Item;

/**
 * What the shop can ask of the rest of the UI: open the pages a refused purchase
 * leads to, open the bag a purchase arrives in, and sell.
 */
public interface ShopPanels {

    /** Opens the payment page - the gold refusal's place to go. */
    void openPayment();

    /** Opens the rainbow tree - the silver refusal's place to go. */
    void openTree();

    /** Opens the bag, so a purchase is seen landing in it. */
    void openBag();

    /** Sells the item. */
    void sell(Item item);
}
