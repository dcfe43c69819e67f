package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;

/** The bag: arranging and clearing the managed inventory. */
public interface BagUseCase {

    Bag bag(int bagId);

    void cleanup(int bagId);

    void sell(int bagId, int slot, int count);

    void drop(int bagId, int slot, int count);

    /** Uses every item of the stack at {@code position}; false when nothing is used. */
    default boolean useAll(int position, int itemId) {
        // By default nothing happens and the result is false, so an implementation without use-all
        // reads as nothing used.
        return false;
    }

    /**
     * No-op by default, as are stopUsingAll and both result callbacks below.
     */
    default void tick(float delta) { }

    /** Stops a running use-all. */
    default void stopUsingAll() { }

    boolean splitStack(Item item, int desiredCount);

    /** Puts the item into the relic slot. */
    boolean putRelic(Item item);

    /** Takes the item out of the relic slot. */
    void takeOutRelic(Item item);

    int maxStackSplit(Item item);

    void use(int bagId, int slot, int count);

    /** {@code flags} 1=NORMAL 2=EXCHANGE 4=EXCHANGE_ALL 8=CHANGE. */
    void move(int fromBag, int fromSlot, int toBag, int toSlot, int count, int flags);

    void expand(int bagId, int count);

    void onContainer(int bagId, int capacity, boolean pack, List<Item> items);

    /** The result of using a fishing item. */
    default void onFishingItemResult(String requestId, boolean success, String message, int itemId, int consumed,
            int freeFeedCredits, int namaiCoins, int gold) { }
    default void onCucumberResult(String requestId, boolean success, String message, int consumed) { }
}
