package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.LocationEntity;

/**
 * Узнавание спящих боссов на локации по виду сущности и аватару.
 */
public final class SleepingLocationBoss {

  private SleepingLocationBoss() {}

  public static final int OBSIDIAN = 200010;

  /** Второй аватар спящего босса. */
  private static final int AYG2 = 200003;

  public static boolean isBoss(LocationEntity entity) {
    // kind must be 1, and the avatar must be one of the two listed.
    return entity != null && entity.kind == 1
        && (entity.avatarId == AYG2 || entity.avatarId == OBSIDIAN);
  }

  /** Спящий босс: не в бою, стоит на месте и жив. */
  public static boolean dormant(LocationEntity entity) {
    // A boss with hp 0, one that is moving, or one in combat is not dormant.
    return isBoss(entity) && !entity.inCombat && entity.moveState == 0 && entity.hp > 0;
  }
}
