/*
 * Immutable price and reward entry for one bouquet mode; affordable compares a player's gold and
 * silver against the stored prices.
 */
package ru.mibevex.ft.domain.entity;

public final class FlowerBouquet {
  /**
   * Sizes the per-mode arrays in FlowerState, so valid modes there are 0 to 2.
   */
  public static final int COUNT = 3;
  private final int mode;
  private final int roses, fame, silver, gold, vipLimit;

  public FlowerBouquet(
      int mode, int roses, int fame, int silver, int gold, int vipLimit) {
    this.mode = mode;
    this.roses = roses;
    this.fame = fame;
    this.silver = silver;
    this.gold = gold;
    this.vipLimit = vipLimit;
  }

  public int mode() {
    return mode;
  }

  public int roses() {
    return roses;
  }

  public int fame() {
    return fame;
  }

  public int silver() {
    return silver;
  }

  public int gold() {
    return gold;
  }

  public int vipLimit() {
    return vipLimit;
  }

  /**
   * Both balances must reach the price; e.g. gold 10 and silver 500 against a price of gold 10 and
   * silver 600 gives false.
   */
  public boolean affordable(int curGold, long curSilver) {
    return curGold >= gold && curSilver >= silver;
  }
}
