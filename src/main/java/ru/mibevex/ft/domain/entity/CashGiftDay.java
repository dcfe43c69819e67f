/*
 * Immutable pair of a day index and its value, which CashGiftState gathers into a per-day lookup.
 */
package ru.mibevex.ft.domain.entity;

public final class CashGiftDay {

  private final int day;
  private final int value;

  public CashGiftDay(int day, int value) {
    this.day = day;
    this.value = value;
  }

  public int day() { return day; }

  public int value() { return value; }
}
