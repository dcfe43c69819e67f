/*
 * Immutable set of five prices for forging actions, read through plain accessors with no checks or
 * derived values.
 */
package ru.mibevex.ft.domain.entity;

public final class ForgeCosts {
  /**
   * Silver cost is held as an int, while FlowerBouquet.affordable compares silver balances as a
   * long.
   */
  private final int upgradeSilver;
  private final int clearCooldownGold;
  private final int forgeProtectGold;
  private final int materialGold;
  private final int materialVip;

  public ForgeCosts(
      int upgradeSilver,
      int clearCooldownGold,
      int forgeProtectGold,
      int materialGold,
      int materialVip) {
    this.upgradeSilver = upgradeSilver;
    this.clearCooldownGold = clearCooldownGold;
    this.forgeProtectGold = forgeProtectGold;
    this.materialGold = materialGold;
    this.materialVip = materialVip;
  }

  public int upgradeSilver() {
    return upgradeSilver;
  }

  public int clearCooldownGold() {
    return clearCooldownGold;
  }

  public int forgeProtectGold() {
    return forgeProtectGold;
  }

  public int materialGold() {
    return materialGold;
  }

  public int materialVip() {
    return materialVip;
  }
}
