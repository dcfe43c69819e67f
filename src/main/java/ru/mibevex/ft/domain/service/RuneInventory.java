package ru.mibevex.ft.domain.service;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.domain.entity.Bag;
import ru.mibevex.ft.domain.entity.Item;

/**
 * Рунический инвентарь — чистая логика счёта фишек и рун по трём контейнерам, без Swing и сети.
 */
public final class RuneInventory {

  /**
   * The index is the bag type, 0..2. A later bag of the same type replaces the earlier one.
   */
  private final Bag[] containers = new Bag[3];

  /** Принять {@link Bag}; тип вне 0..2 игнорируется. true, если контейнер взят. */
  public boolean update(Bag bag) {
    if (bag == null || bag.type() < 0 || bag.type() > 2) {
      return false;
    }
    containers[bag.type()] = bag;
    return true;
  }

  /** Сумма фишек ({@code itemId == 311}) по всем контейнерам. */
  public int chips() {
    int sum = 0;
    for (Bag bag : containers) {
      if (bag != null) {
        for (Item item : bag.items()) {
          if (item.itemId() == RuneRing.CHIP_ITEM_ID) {
            // num is added as it is, so a zero or negative stack lowers the sum.
            sum += item.num();
          }
        }
      }
    }
    return sum;
  }

  /** Руны из контейнера 0. */
  public List<Item> runes() {
    List<Item> runes = new ArrayList<>();
    // Runes are read only from container 0, while chips are counted across all three.
    Bag bag = containers[0];
    if (bag == null) {
      return runes;
    }
    for (Item item : bag.items()) {
      // Items with no config are skipped.
      if (item.config() != null && item.config().isRune()) {
        runes.add(item);
      }
    }
    return runes;
  }
}
