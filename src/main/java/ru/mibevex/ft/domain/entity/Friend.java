/*
 * Immutable friends-list entry, tagged by type as friend, blocked or recent, with online and
 * waterEnable flags. The six-argument constructor sets waterEnable to false. withWaterEnable
 * returns a new instance and leaves this one unchanged.
 */
package ru.mibevex.ft.domain.entity;

public final class Friend {
  /**
   * Codes stored in type; the constructors do not check that type is one of them.
   */
  public static final int TYPE_FRIEND = 0;
  public static final int TYPE_BLOCKED = 1;
  public static final int TYPE_RECENT = 2;

  private final int type;
  private final String actorId;
  private final String name;
  private final int level;
  private final int mageId;
  private final boolean online;
  private final boolean waterEnable;

  public Friend(int type, String actorId, String name, int level, int mageId, boolean online) {
    this(type, actorId, name, level, mageId, online, false);
  }

  public Friend(
      int type,
      String actorId,
      String name,
      int level,
      int mageId,
      boolean online,
      boolean waterEnable) {
    this.type = type;
    this.actorId = actorId;
    this.name = name;
    this.level = level;
    this.mageId = mageId;
    this.online = online;
    this.waterEnable = waterEnable;
  }

  public int type() {
    return type;
  }

  public String actorId() {
    return actorId;
  }

  public String name() {
    return name;
  }

  public int level() {
    return level;
  }

  public int mageId() {
    return mageId;
  }

  public boolean online() {
    return online;
  }

  public boolean waterEnable() {
    return waterEnable;
  }

  /** Копия с другим значением {@code waterEnable}. */
  public Friend withWaterEnable(boolean allowed) {
    return new Friend(type, actorId, name, level, mageId, online, allowed);
  }
}
