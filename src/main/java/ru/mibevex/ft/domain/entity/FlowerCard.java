/*
 * Immutable card holding an actor's id, name, mage id, total and FlowerRecord list. Null strings
 * become empty, and the records are copied into an unmodifiable list, so later changes to the
 * caller's list do not show here.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlowerCard {
  private final String actorId;
  private final String name;
  private final int mageId;
  private final int total;
  private final List<FlowerRecord> records;

  public FlowerCard(
      String actorId, String name, int mageId, int total, List<FlowerRecord> records) {
    this.actorId = actorId == null ? "" : actorId;
    this.name = name == null ? "" : name;
    this.mageId = mageId;
    this.total = total;
    // A null list becomes an empty immutable list, so records() never returns null.
    this.records =
        records == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(records));
  }

  public String actorId() {
    return actorId;
  }

  public String name() {
    return name;
  }

  public int mageId() {
    return mageId;
  }

  public int total() {
    return total;
  }

  public List<FlowerRecord> records() {
    return records;
  }
}
