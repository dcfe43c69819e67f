package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.ItemConfig;

/**
 * Pure-логика мешка реликвий: в какой слот ложится реликвия и какого она тира. Переключатель mode
 * 0 «положить» / 1 «вынуть». Семейство реликвии и её уровень выводятся из {@code id} по модулю 30.
 */
public final class RelicBagPlan {

  private RelicBagPlan() {}

  public static final int COLUMNS = 3;
  /** Диапазон id реликвий. */
  public static final int ID_MIN = 11000;
  public static final int ID_MAX = 11099;

  public static final int TIER_STRIDE = 30;   // следующий тир = id + 30

  public static final int MAX_TIER = 3;
  public static final int ITEM_TYPE = 11;

  public static final int MODE_PUT = 0;       // положить
  public static final int MODE_TAKE_OUT = 1;  // вынуть

  /**
   * Порядок семейств в мешке. Слот {@code i} держит семейство {@code SLOT_ORDER[i]}; его уровни — тиры 1..3.
   */
  private static final int[] SLOT_ORDER = {
      11000, 11001, 11002, 11003, 11004, 11005,
      11010, 11008, 11009, 11016, 11018, 11019,
      11011, 11023, 11024, 11007, 11021, 11015,
      11022, 11012, 11020
  };

  /** Слотов мешка — по одному на семейство. */
  public static final int SLOTS = SLOT_ORDER.length;

  /**
   * Тир реликвии — 1..3 — либо 0, если {@code id} не реликвия. Тиры 1..3 занимают по 30 id друг за другом.
   */
  public static int tier(int id) {
    if (id < ID_MIN || id > ID_MAX) return 0;
    // Tiers run in blocks of 30. For example, 11000..11029 is tier 1, 11030..11059 is tier 2 and
    // 11060..11089 is tier 3. Ids 11090..11099 work out to tier 4.
    int tier = (id - ID_MIN) / TIER_STRIDE + 1;
    // The MAX_TIER cap is what turns ids 11090..11099 into 0.
    return tier <= MAX_TIER ? tier : 0;
  }

  /** Семейство (= уровень 1) реликвии — база тира. Для не-реликвии не значит ничего. */
  public static int base(int id) { return ID_MIN + (id - ID_MIN) % TIER_STRIDE; }

  public static boolean isRelic(ItemConfig config) {
    // Both conditions must hold: the type must be 11 and the id must have a tier. An id in range
    // on another item type is not a relic.
    return config != null && config.type() == ITEM_TYPE && tier(config.id()) > 0;
  }

  /** Слот мешка для id, либо −1 — семейства нет в мешке. */
  public static int slotOf(int id) {
    // The tier check comes first because base() has no meaning for a non-relic. For example, 11045
    // has base 11000 + 45 % 30 = 11015.
    if (tier(id) == 0) return -1;
    int base = base(id);
    for (int slot = 0; slot < SLOT_ORDER.length; slot++) {
      if (SLOT_ORDER[slot] == base) return slot;
    }
    return -1;
  }

  /** Семейство, сидящее в слоте (уровень 1), либо −1. */
  public static int family(int slot) {
    return slot >= 0 && slot < SLOT_ORDER.length ? SLOT_ORDER[slot] : -1;
  }

  /** Влезет ли предмет в мешок реликвий — по {@code id}. */
  public static boolean fits(ItemConfig config) { return isRelic(config) && slotOf(config.id()) >= 0; }
}
