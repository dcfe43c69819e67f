package ru.mibevex.ft.domain.service;

import java.util.List;

import ru.mibevex.ft.domain.entity.SiegeRewardTier;

/**
 * Чистая логика осады: границы движения бойцов, выбор награды и проверка цены.
 */
public final class SiegePlan {

  private SiegePlan() {}

  /** Атакующий не заходит дальше {@code targetX - terrainWidth}. */
  public static int clampAttacker(int wantedX, int targetX, int terrainWidth) {
    // For example, targetX 500 and width 40 give a limit of 460, so a wanted 480 becomes 460.
    int limit = targetX - terrainWidth;
    return wantedX > limit ? limit : wantedX;
  }

  /** Защитник — зеркально: не ближе {@code targetX + terrainWidth}. */
  public static int clampDefender(int wantedX, int targetX, int terrainWidth) {
    // For example, targetX 500 and width 40 give a limit of 540, so a wanted 520 becomes 540.
    int limit = targetX + terrainWidth;
    return wantedX < limit ? limit : wantedX;
  }

  /** Награда, в диапазон очков которой попадает {@code count}, либо null. */
  public static SiegeRewardTier tierByContribution(List<SiegeRewardTier> tiers, int count) {
    if (tiers == null) {
      return null;
    }
    for (SiegeRewardTier tier : tiers) {
      // Both bounds are inclusive. If ranges overlap, the first matching tier wins.
      if (count >= tier.scoreFrom() && count <= tier.scoreTo()) {
        return tier;
      }
    }
    return null;
  }

  /** Награда с наибольшим неотрицательным {@code capDays}, не превышающим {@code days}, либо null. */
  public static SiegeRewardTier tierByDays(List<SiegeRewardTier> tiers, int days) {
    if (tiers == null) {
      return null;
    }
    SiegeRewardTier pick = null;
    for (SiegeRewardTier tier : tiers) {
      // A negative capDays is never picked. On equal capDays the earlier tier stays, because the
      // test is strictly greater.
      if (tier.capDays() >= 0 && tier.capDays() <= days
          && (pick == null || tier.capDays() > pick.capDays())) {
        pick = tier;
      }
    }
    return pick;
  }

  /** Последняя награда с {@code capDays == date} для положительного дня, либо null. */
  public static SiegeRewardTier tierForDay(List<SiegeRewardTier> tiers, int date) {
    if (tiers == null || date <= 0) {
      return null;
    }
    SiegeRewardTier picked = null;
    for (SiegeRewardTier tier : tiers) {
      // Later matches overwrite earlier ones, so the last one in the list wins.
      if (tier.capDays() == date) {
        picked = tier;
      }
    }
    return picked;
  }

  /** Последняя награда с рангом {@code rank}, либо null. */
  public static SiegeRewardTier tierByRank(List<SiegeRewardTier> tiers, int rank) {
    SiegeRewardTier chosen = null;
    // A null list is treated as empty.
    for (SiegeRewardTier tier : tiers == null ? List.<SiegeRewardTier>of() : tiers) {
      if (tier.rank() == rank) {
        chosen = tier;
      }
    }
    return chosen;
  }

  /** Хватает ли средств на положительную цену. */
  public static boolean affordable(long silver, int cost) { return cost > 0 && silver >= cost; }
}
