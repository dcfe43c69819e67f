package ru.mibevex.ft.boundary.domain.usecase;

import java.util.List;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;

/** The bag: arranging and clearing the managed inventory. */
public interface BagUseCase {

    Bag bag(int type);

    void cleanup(int type);

    void sell(int position, int itemId, int num);

    void drop(int position, int itemId, int num);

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

    void use(int position, int itemId, int num);

    /** {@code from} and {@code to} are the source and target containers: 0 the bag, 1 the store. */
    void move(int fromPosition, int itemId, int num, int toPosition, int from, int to);

    void expand(int mode, int count);

    void onContainer(int type, int size, boolean clear, List<Item> items);

    /** The result of using a fishing item. */
    default void onFishingItemResult(String requestId, boolean success, String message, int itemId, int consumed,
            int freeFeedCredits, int namaiCoins, int gold) { }
    default void onCucumberResult(String requestId, boolean success, String message, int consumed) { }
}
