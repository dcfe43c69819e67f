/*
 * Immutable pair of gold prices, one to refresh and one to finish at once.
 */
package ru.mibevex.ft.domain.entity;

public final class BountyCosts {

  private final int refreshGold;
  private final int finishNowGold;

  public BountyCosts(int refreshGold, int finishNowGold) {
    this.refreshGold = refreshGold;
    this.finishNowGold = finishNowGold;
  }

  public int refreshGold() { return refreshGold; }

  public int finishNowGold() { return finishNowGold; }
}
