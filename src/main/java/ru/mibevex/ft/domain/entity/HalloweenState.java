/*
 * Immutable snapshot of the Halloween event for one account. It holds the activity flag, server
 * time and end time, candy and apple balances, free-claim timing, the daily purchase flag and
 * per-purchase amounts. It also holds gold packs, a shop of offers and a run id. The nested
 * Reward, Pack and Offer types are plain value rows. The constructors copy the pack, shop and
 * reward lists into unmodifiable lists, and pack() and offer() look rows up by id.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HalloweenState {
    /**
     * Placeholder for absent event data: inactive, every number zero, empty lists and an empty run
     * id.
     */
    public static final HalloweenState NONE = new HalloweenState(
            false, 0L, 0L, 0L, 0L, 0L, false, 0, 0, 0, 0,
            java.util.Collections.emptyList(), java.util.Collections.emptyList(), "");

    public final boolean active;
    public final long serverTime;
    public final long endsAt;
    public final long candy;
    public final long apples;
    public final long freeReadyAt;
    public final boolean purchasedToday;
    public final int freeCandy;
    public final int paidCandy;
    public final int paidGold;
    public final int appleDropPermille;
    public final List<Pack> packs;
    public final List<Offer> shop;
    public final String runId;

    public HalloweenState(boolean active, long serverTime, long endsAt, long candy, long apples,
            long freeReadyAt, boolean purchasedToday, int freeCandy, int paidCandy, int paidGold,
            int appleDropPermille, List<Pack> packs, List<Offer> shop, String runId) {
        this.active = active;
        this.serverTime = serverTime;
        this.endsAt = endsAt;
        this.candy = candy;
        this.apples = apples;
        this.freeReadyAt = freeReadyAt;
        this.purchasedToday = purchasedToday;
        this.freeCandy = freeCandy;
        this.paidCandy = paidCandy;
        this.paidGold = paidGold;
        this.appleDropPermille = appleDropPermille;
        this.packs = immutable(packs);
        this.shop = immutable(shop);
        this.runId = runId;
    }

    /**
     * The copy is wrapped read-only, so the stored lists stay fixed even if the caller edits its
     * own list afterwards; a null argument throws NullPointerException.
     */
    private static <T> List<T> immutable(List<T> values) {
        return Collections.unmodifiableList(new ArrayList<>(values));
    }

    /**
     * Linear scan that returns the first pack with the given id, or null when none matches; if ids
     * repeat, the later entries are never found.
     */
    public Pack pack(int id) {
        for (Pack value : packs) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * Uses the same first-match lookup over the shop offers, so callers must handle null for an
     * unknown id.
     */
    public Offer offer(int id) {
        for (Offer value : shop) {
            if (value.id == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * One granted item as an item id and count, shared with HalloweenResult.
     */
    public static final class Reward {
        public final int itemId;
        public final int count;

        public Reward(int itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }
    }

    /**
     * Gold-priced bundle with its availability flag and an unmodifiable reward list.
     */
    public static final class Pack {
        public final int id;
        public final String name;
        public final long gold;
        public final boolean available;
        public final List<Reward> rewards;

        public Pack(int id, String name, long gold, boolean available, List<Reward> rewards) {
            this.id = id;
            this.name = name;
            this.gold = gold;
            this.available = available;
            this.rewards = immutable(rewards);
        }
    }

    public static final class Offer {
        public final int id;
        public final int itemId;
        public final int count;
        public final long candy;
        public final long apples;
        public final long gold;
        public final long silver;
        public final int remaining;

        public Offer(int id, int itemId, int count, long candy, long apples, long gold, long silver, int remaining) {
            this.id = id;
            this.itemId = itemId;
            this.count = count;
            this.candy = candy;
            this.apples = apples;
            this.gold = gold;
            this.silver = silver;
            this.remaining = remaining;
        }
    }
}
