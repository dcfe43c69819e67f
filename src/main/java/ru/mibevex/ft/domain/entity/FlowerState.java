/*
 * Immutable per-mode state for FlowerBouquet.COUNT modes: two flag arrays, spent and unlocked,
 * plus records and a total. The constructor normalizes both arrays through copy, so spent and
 * unlocked can index any mode from 0 to COUNT-1 and return false outside that range.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlowerState {
  private final int[] spent;
  private final int[] unlocked;
  private final List<FlowerRecord> records;
  private final int total;

  public FlowerState(int[] spent, int[] unlocked, List<FlowerRecord> records, int total) {
    // Copies detach this state from the caller's arrays, so later writes to those arrays do not
    // change it.
    this.spent = copy(spent);
    this.unlocked = copy(unlocked);
    this.records =
        records == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(records));
    this.total = total;
  }

  /**
   * Starting state with all flags zero, no records and total 0.
   */
  public static FlowerState empty() {
    return new FlowerState(new int[FlowerBouquet.COUNT], new int[FlowerBouquet.COUNT], Collections.emptyList(), 0);
  }

  /**
   * Any nonzero entry counts as set; e.g. spent(3) or spent(-1) returns false instead of throwing.
   */
  public boolean spent(int mode) {
    return mode >= 0 && mode < spent.length && spent[mode] != 0;
  }

  public boolean unlocked(int mode) {
    return mode >= 0 && mode < unlocked.length && unlocked[mode] != 0;
  }

  public List<FlowerRecord> records() {
    return records;
  }

  public int total() {
    return total;
  }

  /** Копия ровно на {@code COUNT} элементов: лишнее отбрасывается, недостающее — нули. */
  private static int[] copy(int[] src) {
    int[] out = new int[FlowerBouquet.COUNT];
    if (src == null) return out;
    System.arraycopy(src, 0, out, 0, Math.min(src.length, out.length));
    return out;
  }
}
