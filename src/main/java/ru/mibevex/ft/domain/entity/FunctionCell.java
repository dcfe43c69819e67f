/*
 * Fixed set of cells, each paired with a string returned by symbol().
 */
package ru.mibevex.ft.domain.entity;

public enum FunctionCell {
  MAGIC_UP_LEVEL("magicUpLevel"),
  DAY_WAGES("dayWages"),
  SPORTS_REWARD("sportsReward");

  private final String symbol;

  FunctionCell(String symbol) {
    this.symbol = symbol;
  }

  public String symbol() {
    return symbol;
  }
}
