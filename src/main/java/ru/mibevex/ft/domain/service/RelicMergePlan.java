package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;

/**
 * Pure-апгрейд реликвий: две одинаковые реликвии тира N дают тир N+1.
 *
 * <p>Бросок разбирается в три полосы: {@code [0..breakBelow)} — поломка,
 * {@code [breakBelow..successFrom)} — ничего, {@code [successFrom..100)} — успех.
 */
public final class RelicMergePlan {

  private RelicMergePlan() {}

  /** Копий на одну попытку. */
  public static final int COPIES_PER_TRY = 2;
  public static final int GRID_CELLS = 28;

  public static final int PAY_SILVER = 2;
  public static final int PAY_GOLD = 3;
  public static final int PAY_GOLD_PILE = 4;

  /** Источники оплаты по порядку кнопок — mode = индекс + 2. */
  public static final int[] PAY_MODES = {PAY_SILVER, PAY_GOLD, PAY_GOLD_PILE};

  public static final int OUTCOME_NOTHING = 0;
  public static final int OUTCOME_SUCCESS = 1;
  public static final int OUTCOME_BROKEN = 2;

  public static final int ROLL_RANGE = 100;

  /** Причины отказа — в порядке проверки. */
  public enum Refusal { NONE, NOT_SELECTED, MAX_TIER, NO_PAIR, NO_SILVER, NO_GOLD }

  /**
   * Один из трёх источников оплаты. {@code silver}/{@code gold} — цена в расчёте на тир; полосы
   * броска у каждого источника свои.
   */
  public static final class Offer {
    private final int mode;
    private final long silver;
    private final int gold;
    private final int breakBelow;
    private final int successFrom;

    Offer(int mode, long silver, int gold, int breakBelow, int successFrom) {
      this.mode = mode;
      this.silver = silver;
      this.gold = gold;
      this.breakBelow = breakBelow;
      this.successFrom = successFrom;
    }

    public int mode() { return mode; }
    public long silver() { return silver; }
    public int gold() { return gold; }
    public int breakBelow() { return breakBelow; }
    public int successFrom() { return successFrom; }

    /**
     * The three bands always add up to ROLL_RANGE.
     */
    public int successPercent() { return ROLL_RANGE - successFrom; }
    public int breakPercent() { return breakBelow; }
    public int nothingPercent() { return successFrom - breakBelow; }

    public boolean paysSilver() { return silver > 0; }

    /** К какой полосе относится roll. */
    public int outcome(int roll) {
      // Breaking is tested before success. A roll is taken to lie in 0..ROLL_RANGE-1.
      if (roll < breakBelow) return OUTCOME_BROKEN;
      if (roll >= successFrom) return OUTCOME_SUCCESS;
      return OUTCOME_NOTHING;
    }
  }

  /**
   * Split as break/nothing/success: silver is 10/70/20, gold is 5/65/30 and the gold pile is
   * 0/50/50.
   */
  private static final Offer SILVER = new Offer(PAY_SILVER, 5_000_000L, 0, 10, 80);
  private static final Offer GOLD = new Offer(PAY_GOLD, 0, 20, 5, 70);
  private static final Offer GOLD_PILE = new Offer(PAY_GOLD_PILE, 0, 100, 0, 50);

  public static Offer offer(int mode) {
    switch (mode) {
      case PAY_SILVER: return SILVER;
      case PAY_GOLD: return GOLD;
      case PAY_GOLD_PILE: return GOLD_PILE;
      default: return null;
    }
  }

  /** Тир для цен: тиры 1 и 2 как есть, всё прочее считается тиром 1. */
  public static int priceTier(int runeId) {
    int tier = RelicBagPlan.tier(runeId);
    // Tier 3 and non-relics are priced as tier 1. For example, 11035 is tier 2, so silver costs
    // 10,000,000.
    return (tier < 1 || tier >= RelicBagPlan.MAX_TIER) ? 1 : tier;
  }

  public static long silverCost(Offer offer, int priceTier) {
    if (offer == null) return 0L;
    return offer.silver() * Math.max(1, priceTier);
  }

  public static long goldCost(Offer offer, int priceTier) {
    if (offer == null) return 0L;
    // The cast to long comes before the multiply, so the product cannot overflow int.
    return (long) offer.gold() * Math.max(1, priceTier);
  }

  /**
   * Реликвии мешка — по одной записи на вид в порядке {@code position}, с суммарным числом копий
   * в {@code num}.
   */
  public static List<Item> relics(Bag bag) {
    List<Item> relics = new ArrayList<>();
    if (bag == null) return relics;
    // LinkedHashMap keeps first-seen order, so the result follows ascending position.
    Map<Integer, Item> first = new LinkedHashMap<>();
    Map<Integer, Integer> copies = new LinkedHashMap<>();
    for (Item item : byPosition(bag)) {
      if (item == null || !RelicBagPlan.isRelic(item.config())) continue;
      int id = item.itemId();
      if (!first.containsKey(id)) first.put(id, item);
      Integer total = copies.get(id);
      // A stack with num below 1 still counts as one copy.
      copies.put(id, (total == null ? 0 : total) + Math.max(1, item.num()));
    }
    for (Map.Entry<Integer, Item> entry : first.entrySet()) {
      Item item = entry.getValue();
      int count = copies.get(entry.getKey());
      // The entry carries the first stack's fields with the summed count.
      relics.add(item.withNum(count));
    }
    return relics;
  }

  /** Копий вида {@code runeId} в мешке. */
  public static int copies(Bag bag, int runeId) {
    if (bag == null || runeId <= 0) return 0;
    int total = 0;
    for (Item item : bag.items()) {
      // This counts every item with the id, with no relic check, and num below 1 counts as one.
      if (item != null && item.itemId() == runeId) total += Math.max(1, item.num());
    }
    return total;
  }

  /** Следующий тир ({@code id + 30}), либо 0 — id не реликвия или это уже тир-3. */
  public static int nextTier(int runeId) {
    int tier = RelicBagPlan.tier(runeId);
    // For example, 11005 gives 11035, while 11065 (tier 3) gives 0.
    if (tier < 1 || tier >= RelicBagPlan.MAX_TIER) return 0;
    return runeId + RelicBagPlan.TIER_STRIDE;
  }

  /** Потолок тира того же вида. */
  public static int topTier(int runeId) {
    if (RelicBagPlan.tier(runeId) == 0) return 0;
    // For example, 11045 has base 11015, so the top is 11015 + 60 = 11075.
    return RelicBagPlan.base(runeId) + RelicBagPlan.TIER_STRIDE * (RelicBagPlan.MAX_TIER - 1);
  }

  /** Получается ли тир-N+1 — пара есть и тир не последний. */
  public static boolean canMerge(Bag bag, int runeId) {
    return nextTier(runeId) > 0 && copies(bag, runeId) >= COPIES_PER_TRY;
  }

  /**
   * Причина, по которой слияние сейчас невозможно, либо {@link Refusal#NONE}. Кошелёк проверяется,
   * только если он известен.
   */
  public static Refusal refusal(int selectedId, Bag bag, int mode, boolean walletsKnown,
      long silver, long gold) {
    if (selectedId <= 0) return Refusal.NOT_SELECTED;
    // A positive id that is not a relic has tier 0, so it passes here and is judged only on
    // copies.
    if (RelicBagPlan.tier(selectedId) >= RelicBagPlan.MAX_TIER) return Refusal.MAX_TIER;
    if (copies(bag, selectedId) < COPIES_PER_TRY) return Refusal.NO_PAIR;
    Offer offer = offer(mode);
    // With an unknown mode or an unknown wallet, payment goes unchecked and NONE is returned.
    if (offer == null || !walletsKnown) return Refusal.NONE;
    if (offer.silver() > 0 && silver < silverCost(offer, priceTier(selectedId))) return Refusal.NO_SILVER;
    if (offer.gold() > 0 && gold < goldCost(offer, priceTier(selectedId))) return Refusal.NO_GOLD;
    return Refusal.NONE;
  }

  /** По возрастанию {@code position}; пустые записи — в конце. */
  private static List<Item> byPosition(Bag bag) {
    List<Item> sorted = bag.items();
    sorted.sort(Comparator.comparingInt(
        item -> item == null ? Integer.MAX_VALUE : item.position()));
    return sorted;
  }
}
