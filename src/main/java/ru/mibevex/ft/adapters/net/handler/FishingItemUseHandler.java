/*
 * Passes every field of a fishing item-use result, from request id, success flag and message text
 * to item id, consumed value and the three balances, straight to the bag use case.
 */
package ru.mibevex.ft.adapters.net.handler;

import ru.mibevex.ft.adapters.net.codec.FishingItemUseMessage;
import ru.mibevex.ft.boundary.domain.usecase.BagUseCase;

/** Feed result: the requestId, success, message and balances. */
public final class FishingItemUseHandler {
    private final BagUseCase bags;

    public FishingItemUseHandler(BagUseCase bags) {
        this.bags = bags;
    }

    public void handle(FishingItemUseMessage m) {
        bags.onFishingItemResult(m.requestId, m.success, m.message, m.itemId, m.consumed,
                m.freeFeedCredits, m.namaiCoins, m.gold);
    }
}
