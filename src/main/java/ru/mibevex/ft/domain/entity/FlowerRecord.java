/*
 * Immutable entry of a name, mage id, long date and rose count; a null name is stored as an empty
 * string, and nothing else is checked.
 */
package ru.mibevex.ft.domain.entity;

public final class FlowerRecord {
  private final String name;
  private final int mageId;
  private final long date;
  private final int roses;

  public FlowerRecord(String name, int mageId, long date, int roses) {
    this.name = name == null ? "" : name;
    this.mageId = mageId;
    this.date = date;
    this.roses = roses;
  }

  public String name() {
    return name;
  }

  public int mageId() {
    return mageId;
  }

  public long date() {
    return date;
  }

  public int roses() {
    return roses;
  }
}
