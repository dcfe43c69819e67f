/*
 * Holds a cash gift period: its start, end and deadline times, the current day and a value for
 * each day index, plus the percent tiers that turn a day's value into a bonus. The no-argument
 * constructor gives an unknown state whose values read as zero and which is never open.
 */
package ru.mibevex.ft.domain.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CashGiftState {

  /**
   * Thresholds paired by index with PERCENTS; step relies on them ascending and on both arrays
   * having the same length.
   */
  public static final int[] PERCENT_STEPS = {0, 1000, 5000, 10000, 20000, 50000};
  public static final int[] PERCENTS = {0, 8, 12, 15, 20, 25};
  public static final int CHAIN_DAYS = 3;
  public static final int CHAIN_EXTRA_PERCENT = 5;

  private final boolean known;
  private final long start;
  private final long end;
  private final long deadline;
  private final int day;
  private final Map<Integer, Integer> values;

  public CashGiftState() {
    this.known = false;
    this.start = 0L;
    this.end = 0L;
    this.deadline = 0L;
    this.day = 0;
    this.values = new HashMap<Integer, Integer>();
  }

  public CashGiftState(long start, long end, long deadline, int day,
      List<CashGiftDay> days) {
    this.known = true;
    this.start = start;
    this.end = end;
    this.deadline = deadline;
    this.day = day;
    this.values = new HashMap<Integer, Integer>();
    for (int i = 0; i < days.size(); i++) {
      CashGiftDay entry = days.get(i);
      // A repeated day index keeps its last entry.
      values.put(Integer.valueOf(entry.day()), Integer.valueOf(entry.value()));
    }
  }

  public boolean known() { return known; }

  public long start() { return start; }

  public long end() { return end; }

  public long deadline() { return deadline; }

  public int day() { return day; }

  public int value(int dayIndex) {
    Integer value = values.get(Integer.valueOf(dayIndex));
    return value == null ? 0 : value.intValue();
  }

  public int bonus(int dayIndex) {
    int value = value(dayIndex);
    // Integer math truncates: a value of 5000 gives 12%, so 600; a value of 999 gives 0%.
    return percent(value) * value / 100;
  }

  public static int percent(int value) {
    return PERCENTS[step(value)];
  }

  /**
   * Keeps the highest index whose threshold the value reaches, so negative values stay at step 0.
   */
  public static int step(int value) {
    int result = 0;
    for (int i = 0; i < PERCENT_STEPS.length; i++) {
      if (value >= PERCENT_STEPS[i]) result = i;
    }
    return result;
  }

  public long remaining(long now) {
    if (!known) return 0L;
    long left = deadline - now;
    // Clamped at zero once the deadline has passed; an unknown state always returns 0.
    return left >= 0L ? left : 0L;
  }

  public boolean open(long now) { return known && remaining(now) > 0L; }
}
