package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GardenShopState {

  /** Строк магазина на страницу. */
  public static final int PAGE_SIZE = 9;

  private final boolean known;
  private final long deadline;
  private final int creditPoints;
  private final List<GardenShopItem> list;

  /** Состояние магазина ещё неизвестно. */
  public GardenShopState() {
    this.known = false;
    this.deadline = 0;
    this.creditPoints = 0;
    this.list = Collections.emptyList();
  }

  /**
   * The list is copied. A null list throws NullPointerException.
   */
  public GardenShopState(long deadline, int creditPoints, List<GardenShopItem> list) {
    this.known = true;
    this.deadline = deadline;
    this.creditPoints = creditPoints;
    this.list = new ArrayList<>(list);
  }

  public boolean known() {
    return known;
  }

  public long deadline() {
    return deadline;
  }

  public int creditPoints() {
    return creditPoints;
  }

  public List<GardenShopItem> all() {
    return Collections.unmodifiableList(list);
  }

  /** Строки страницы {@code page} (с единицы): до 9 штук, на последней может быть меньше. */
  public List<GardenShopItem> page(int page) {
    List<GardenShopItem> out = new ArrayList<>(PAGE_SIZE);
    // Pages start at 1. For example, page 2 starts at index 9 and holds indexes 9 to 17.
    int from = (page - 1) * PAGE_SIZE;
    for (int i = from; i < from + PAGE_SIZE && i < list.size(); i++) out.add(list.get(i));
    return out;
  }

  /** Число страниц, не меньше единицы. */
  public int pageCount() {
    // Rounded up: 10 rows give (10+8)/9 = 2 pages, and 0 rows still give 1.
    int pages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    return pages < 1 ? 1 : pages;
  }

  /** {@code null}, если строки с таким id нет. */
  public GardenShopItem item(int id) {
    // With duplicate ids the first row wins.
    for (int i = 0; i < list.size(); i++) if (list.get(i).id() == id) return list.get(i);
    return null;
  }

  public boolean canBuy(int id) {
    GardenShopItem item = item(id);
    return item != null && item.canBuy();
  }

  /** Сколько осталось до конца магазина. {@code 0} значит закрыт или состояние неизвестно. */
  public long remaining(long serverNow) {
    if (!known) return 0;
    // Never negative. For example, deadline 1000 and serverNow 1200 give 0, not -200.
    long left = deadline - serverNow;
    return left < 0 ? 0 : left;
  }

  public boolean open(long serverNow) {
    // The unknown state from the no-argument constructor is never open.
    return known && remaining(serverNow) > 0;
  }
}
