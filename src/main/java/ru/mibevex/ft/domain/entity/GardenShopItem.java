/*
 * Immutable shop row: its own id, item id, quantity, price and canBuy flag. GardenShopState finds
 * rows by id and reads canBuy from them.
 */
package ru.mibevex.ft.domain.entity;

public final class GardenShopItem {
  private final int id;
  private final int itemId;
  private final int num;
  private final int price;
  private final boolean canBuy;

  public GardenShopItem(int id, int itemId, int num, int price, boolean canBuy) {
    this.id = id;
    this.itemId = itemId;
    this.num = num;
    this.price = price;
    this.canBuy = canBuy;
  }

  public int id() {
    return id;
  }

  public int itemId() {
    return itemId;
  }

  public int num() {
    return num;
  }

  public int price() {
    return price;
  }

  public boolean canBuy() {
    return canBuy;
  }
}
