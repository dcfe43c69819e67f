/*
 * Holds an unmodifiable snapshot of the Christmas event for the UI: its end time, a price per
 * action, which actions are available or already claimed, the reward lists of both packs and the
 * journal, the leaderboard, and the player's own place, score and place reward. The nested Reward,
 * Price and Rank classes are plain final-field holders. Action and Currency are the key and price
 * kinds used by the maps and sets.
 */
package ru.mibevex.ft.adapters.ui.module.christmas;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChristmasState {
    public final long endsAt;
    public final Map<Action, Price> prices;
    public final Set<Action> available;
    public final Set<Action> claimed;
    public final List<Reward> dailyPack;
    public final List<Reward> christmasPack;
    public final List<Reward> journal;
    public final List<Rank> ranking;
    public final int place;
    public final long score;
    public final String placeReward;

    /**
     * Each collection is copied with copyOf, so later changes to the caller's collections don't
     * show here; a null collection, element, key or value makes the constructor throw
     * NullPointerException.
     */
    public ChristmasState(long endsAt, Map<Action, Price> prices, Set<Action> available, Set<Action> claimed,
                          List<Reward> daily, List<Reward> christmas, List<Reward> journal,
                          List<Rank> ranking, int place, long score, String placeReward) {
        this.endsAt = endsAt; this.prices = Map.copyOf(prices); this.available = Set.copyOf(available);
        this.claimed = Set.copyOf(claimed); this.dailyPack = List.copyOf(daily); this.christmasPack = List.copyOf(christmas);
        this.journal = List.copyOf(journal);
        this.ranking = List.copyOf(ranking); this.place = place; this.score = score; this.placeReward = placeReward;
    }

    public static final class Reward {
        public final int itemId; public final long count;
        public Reward(int itemId, long count) { this.itemId = itemId; this.count = count; }
    }
    public static final class Price {
        public final Currency currency; public final int amount;
        public Price(Currency currency, int amount) { this.currency = currency; this.amount = amount; }
    }
    public static final class Rank {
        public final int place; public final String player; public final long score;
        public Rank(int place, String player, long score) { this.place = place; this.player = player; this.score = score; }
    }
    public enum Action {
        GIFT_FREE,
        GIFT_FIVE,
        GIFT_TEN,
        DAILY_PACK,
        CHRISTMAS_PACK,
        SANTA_FREE,
        SANTA_STAMINA,
        SANTA_GOLD
    }
    public enum Currency {
        FREE,
        STAMINA,
        GOLD
    }
}
