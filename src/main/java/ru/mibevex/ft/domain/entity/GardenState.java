/*
 * Snapshot of a garden event: dates, totals, credit points and a list of GardenThreshold rows of
 * two kinds. The no-argument constructor marks the state unknown, which makes remaining return 0
 * and open return false. Every query filters the one list: chests takes recharge rows, gifts and
 * pageCount take gift rows by page, and threshold and claimable look rows up by no.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GardenState {

  /** Строк с наградой на страницу. */
  public static final int PAGE_SIZE = 9;

  /** Наибольшее число пороговых сундуков. */
  public static final int CHEST_COUNT = 4;

  /**
   * False only when built by the no-argument constructor, which lets callers tell an unloaded
   * state from a loaded one whose values are zero.
   */
  private final boolean known;
  private final long startDate;
  private final long endDate;
  private final long deadline;
  private final int rechargeTotal;
  private final int pointTotal;
  private final int creditPoints;
  private final List<GardenThreshold> list;

  /** Состояние ещё неизвестно. */
  public GardenState() {
    this.known = false;
    this.startDate = 0;
    this.endDate = 0;
    this.deadline = 0;
    this.rechargeTotal = 0;
    this.pointTotal = 0;
    this.creditPoints = 0;
    this.list = Collections.emptyList();
  }

  public GardenState(
      long startDate,
      long endDate,
      long deadline,
      int rechargeTotal,
      int pointTotal,
      int creditPoints,
      List<GardenThreshold> list) {
    this.known = true;
    this.startDate = startDate;
    this.endDate = endDate;
    this.deadline = deadline;
    this.rechargeTotal = rechargeTotal;
    this.pointTotal = pointTotal;
    this.creditPoints = creditPoints;
    // Copied, so later changes to the caller's list do not affect this state; a null list throws
    // NullPointerException.
    this.list = new ArrayList<>(list);
  }

  public boolean known() {
    return known;
  }

  public long startDate() {
    return startDate;
  }

  public long endDate() {
    return endDate;
  }

  public long deadline() {
    return deadline;
  }

  public int rechargeTotal() {
    return rechargeTotal;
  }

  public int pointTotal() {
    return pointTotal;
  }

  public int creditPoints() {
    return creditPoints;
  }

  public List<GardenThreshold> all() {
    return Collections.unmodifiableList(list);
  }

  /** Пороговые сундуки в порядке прихода, не больше {@code CHEST_COUNT}. */
  public List<GardenThreshold> chests() {
    // Keeps scanning after CHEST_COUNT is reached but adds nothing more; e.g. six recharge rows
    // give the first four in list order.
    List<GardenThreshold> out = new ArrayList<>(CHEST_COUNT);
    for (int i = 0; i < list.size(); i++) {
      GardenThreshold threshold = list.get(i);
      if (threshold.kind() == GardenThreshold.KIND_RECHARGE && out.size() < CHEST_COUNT) {
        out.add(threshold);
      }
    }
    return out;
  }

  /** Строки с наградами на странице {@code page}. */
  public List<GardenThreshold> gifts(int page) {
    List<GardenThreshold> out = new ArrayList<>(PAGE_SIZE);
    for (int i = 0; i < list.size(); i++) {
      GardenThreshold threshold = list.get(i);
      // A page with no gift rows, or one outside the stored pages, gives an empty list rather than
      // an error.
      if (threshold.kind() == GardenThreshold.KIND_GIFT && threshold.page() == page) out.add(threshold);
    }
    return out;
  }

  /** Число страниц с наградами, не меньше единицы. */
  public int pageCount() {
    // Starts at 1, so an empty list or one with only recharge rows still reports one page.
    // Otherwise the result is the highest gift page; e.g. gift pages 1 and 3 give 3 even if page 2
    // has no rows.
    int pages = 1;
    for (int i = 0; i < list.size(); i++) {
      GardenThreshold threshold = list.get(i);
      if (threshold.kind() == GardenThreshold.KIND_GIFT && threshold.page() > pages) {
        pages = threshold.page();
      }
    }
    return pages;
  }

  /** {@code null}, когда такого порога нет. */
  public GardenThreshold threshold(int no) {
    // If several rows share a number, the first one in list order wins.
    for (int i = 0; i < list.size(); i++) if (list.get(i).no() == no) return list.get(i);
    return null;
  }

  public boolean claimable(int no) {
    GardenThreshold threshold = threshold(no);
    return threshold != null && threshold.claimable();
  }

  /** Сколько осталось до конца. {@code 0} значит закрыто или состояние неизвестно. */
  public long remaining(long serverNow) {
    if (!known) return 0;
    // Clamps to 0 once the deadline has passed; e.g. deadline 5000 and now 3000 give 2000, while
    // now 6000 gives 0.
    long left = deadline - serverNow;
    return left < 0 ? 0 : left;
  }

  public boolean open(long serverNow) {
    // Open means strictly positive time left, so the event counts as closed when serverNow equals
    // deadline.
    return known && remaining(serverNow) > 0;
  }
}
