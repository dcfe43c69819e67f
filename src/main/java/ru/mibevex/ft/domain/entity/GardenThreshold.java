/*
 * Immutable row of a garden event: number, kind, page, value, status and reward. GardenState
 * filters these rows by kind and page and finds them by no. claimable is true only when status is
 * READY.
 */
package ru.mibevex.ft.domain.entity;

public final class GardenThreshold {

  /**
   * GardenState.chests uses KIND_RECHARGE rows, while gifts and pageCount use KIND_GIFT rows.
   */
  public static final int KIND_RECHARGE = 0;

  public static final int KIND_GIFT = 1;

  /**
   * A status outside these codes is still stored, and claimable returns false for it.
   */
  public static final int LOCKED = 0;
  public static final int READY = 1;
  public static final int TAKEN = 2;

  private final int no;
  private final int kind;
  private final int page;
  private final int value;
  private final int status;
  private final int reward;

  public GardenThreshold(int no, int kind, int page, int value, int status, int reward) {
    this.no = no;
    this.kind = kind;
    this.page = page;
    this.value = value;
    this.status = status;
    this.reward = reward;
  }

  public int no() {
    return no;
  }

  public int kind() {
    return kind;
  }

  public int page() {
    return page;
  }

  public int value() {
    return value;
  }

  /** {@code LOCKED}, {@code READY}, {@code TAKEN}. */
  public int status() {
    return status;
  }

  public int reward() {
    return reward;
  }

  public boolean claimable() {
    return status == READY;
  }
}
