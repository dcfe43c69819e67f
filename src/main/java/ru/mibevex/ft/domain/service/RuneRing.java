package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.StateConfig;

/**
 * Кольцо рун — чистая математика расположения и уровней, без Swing и сети.
 */
public final class RuneRing {

  private RuneRing() {}

  /** Позиции колец. */
  public static final int[] POSITIONS = {1, 3, 5, 6, 8};

  /** Позиция кольца для каждого индекса массива уровней. */
  public static final int[] WIRE_ORDER = {3, 6, 8, 1, 5};

  /** Рунический чип (фишка), id 311. */
  public static final int CHIP_ITEM_ID = 311;

  /** Сырой уровень = реальный уровень × 10 + кадр. */
  private static final int LEVELS_PER_STEP = 10;

  /** Можно ли поднять уровень: реальный уровень ниже {@code maxRealLevel}. */
  public static boolean canUpgrade(int rawLevel, int maxRealLevel) { return realLevel(rawLevel) < maxRealLevel; }

  /** Реальный уровень руны: {@code rawLevel / 10}. */
  public static int realLevel(int rawLevel) {
    // For example, raw 37 gives level 3 and frame 7.
    return rawLevel / LEVELS_PER_STEP;
  }

  /** Кадр: остаток {@code rawLevel % 10}. */
  public static int frame(int rawLevel) {
    return rawLevel % LEVELS_PER_STEP;
  }

  /**
   * Сырой уровень кольца на {@code position} из массива, упорядоченного по {@link #WIRE_ORDER}.
   * 0 — если такого нет.
   */
  public static int rawLevelAt(int[] wireRings, int position) {
    if (wireRings == null) {
      return 0;
    }
    // When the array is short, positions beyond its length give 0.
    for (int w = 0; w < WIRE_ORDER.length && w < wireRings.length; w++) {
      if (WIRE_ORDER[w] == position) {
        return wireRings[w];
      }
    }
    return 0;
  }

  /**
   * Текст карточки: шаблон эффекта с подставленным вместо {@code %1%} значением для уровня. Вид
   * значения задаёт {@code perType}: 0 — число, 1 — процент от значения, 2 — процент шанса.
   */
  public static String descriptionAt(StateConfig state, int rawLevel) {
    if (state == null) {
      return "";
    }
    int level = realLevel(rawLevel);
    String value;
    switch (state.perType()) {
      // For example, base 5, step 2 and raw 37 give level 3 and the text "11".
      case 0: value = String.valueOf(state.baseValue() + state.lvUpValue() * level); break;
      case 1: value = (state.baseValue() + state.lvUpValue() * level) + "%"; break;
      // The chance type uses the chance fields, not baseValue.
      case 2: value = (state.chance() + state.lvUpChance() * level) + "%"; break;
      default: value = ""; break;
    }
    return state.describe().replace("%1%", value);
  }
}
