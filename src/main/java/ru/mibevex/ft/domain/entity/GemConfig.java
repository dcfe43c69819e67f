/*
 * Immutable configuration row for a gem, with name, rank, type and two costs, read through plain
 * accessors without checks.
 */
package ru.mibevex.ft.domain.entity;

public final class GemConfig {

  /**
   * Nothing in this class compares type against this constant.
   */
  public static final int ITEM_TYPE = 1;

  private final int id;
  private final String name;
  private final int rank;
  private final int type;
  private final int removeCost;
  private final int combineCost;

  public GemConfig(int id, String name, int rank, int type, int removeCost, int combineCost) {
    this.id = id;
    this.name = name;
    this.rank = rank;
    this.type = type;
    this.removeCost = removeCost;
    this.combineCost = combineCost;
  }

  public int id() {
    return id;
  }

  public String name() {
    return name;
  }

  public int rank() {
    return rank;
  }

  public int type() {
    return type;
  }

  public int removeCost() {
    return removeCost;
  }

  public int combineCost() {
    return combineCost;
  }
}
