package ru.mibevex.ft.boundary.net;

import ru.mibevex.ft.domain.entity.LocationKey;

/** Исходящие действия сумки. */
public interface BagGateway {
    void sendUseItem(int bagType, int cell, int count);

    /**
     * The default throws UnsupportedOperationException when called instead of sending nothing. An
     * implementation that supports this action must override it, and callers should expect the
     * exception otherwise.
     */
    default void sendCucumberUse(String actorId, int bagType, int count) {
        throw new UnsupportedOperationException("Cucumber gateway is not configured");
    }

    /**
     * Same contract as sendCucumberUse: without an override the call throws
     * UnsupportedOperationException.
     */
    default void sendMaturityCrystalUse(String actorId, int bagType, LocationKey target) {
        throw new UnsupportedOperationException("Maturity crystal gateway is not configured");
    }

    /**
     * Same contract as sendCucumberUse: without an override the call throws
     * UnsupportedOperationException.
     */
    default void sendFishingItemUse(String actorId, int bagType, int cell, int itemId) {
        throw new UnsupportedOperationException("Fishing item use gateway is not configured");
    }

    /**
     * Same contract as sendCucumberUse: without an override the call throws
     * UnsupportedOperationException.
     */
    default void sendSplitStack(int bagType, int cell, int quantity, int action) {
        throw new UnsupportedOperationException("Split stack gateway is not configured");
    }

    void sendDropItem(int bagType, int cell, int itemId, int count);

    void sendSellItem(int bagType, int cell, int count);

    void sendMoveItem(
            int fromBagType,
            int fromCell,
            int toBagType,
            int toCell,
            int fromItemId,
            int count);

    void sendRelicBagMove(int bagType, int fromCell, int toCell);

    void sendExpandBag(int newSize, int silverPath);

    void sendCleanupBag(int categoryTag);
}
