/*
 * Immutable bugle cost, an item id and a count; known() needs both to be positive, so a zero in
 * either marks the cost as unknown.
 */
package ru.mibevex.ft.domain.entity;

public final class ChatCosts {

  private final int bugleItemId;
  private final int bugleCount;

  public ChatCosts(int bugleItemId, int bugleCount) {
    this.bugleItemId = bugleItemId;
    this.bugleCount = bugleCount;
  }

  public int bugleItemId() { return bugleItemId; }

  public int bugleCount() { return bugleCount; }

  public boolean known() { return bugleItemId > 0 && bugleCount > 0; }
}
