/*
 * Bag requests addressed by bag position and item id. Use, drop, sell, move, relic moves,
 * expansion and cleanup must be implemented, while the cucumber, maturity-crystal, fishing-item
 * and split-stack sends are optional defaults.
 */
package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.LocationKey;

/** Исходящие действия сумки. */
public interface BagGateway {
    void sendUseItem(int position, int itemId, int num);

    /**
     * This default throws UnsupportedOperationException, so any caller needs an implementation
     * that overrides it; the same holds for the next three defaults.
     */
    default void sendCucumberUse(String requestId, int position, int num) {
        throw new UnsupportedOperationException("Cucumber gateway is not configured");
    }

    default void sendMaturityCrystalUse(String requestId, int position, LocationKey target) {
        throw new UnsupportedOperationException("Maturity crystal gateway is not configured");
    }

    default void sendFishingItemUse(String requestId, int position, int itemId, int num) {
        throw new UnsupportedOperationException("Fishing item use gateway is not configured");
    }

    default void sendSplitStack(int position, int itemId, int expectedNum, int num) {
        throw new UnsupportedOperationException("Split stack gateway is not configured");
    }

    void sendDropItem(int position, int itemId, int num, int type);

    void sendSellItem(int position, int itemId, int num);

    void sendMoveItem(
            int fromPosition,
            int itemId,
            int num,
            int toPosition,
            int from,
            int to);

    void sendRelicBagMove(int mode, int pos, int itemId);

    void sendExpandBag(int mode, int num);

    void sendCleanupBag(int target);
}
