/*
 * Answers TopIconPanel's alert query by reading the current state of the module behind an icon
 * through its use case and passing it to the matching TopIconAlerts check. The team icon instead
 * asks its use case directly. Player stats come from the last showStats call and feed only the
 * money-tree check; until that call they are null. Icons without a rule get false.
 */
package ru.mibevex.ft.adapters.ui.hud.panel;

import ru.mibevex.ft.boundary.domain.usecase.Act1UseCase;
import ru.mibevex.ft.boundary.domain.usecase.ArenaUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DailySignUseCase;
import ru.mibevex.ft.boundary.domain.usecase.DragonUseCase;
import ru.mibevex.ft.boundary.domain.usecase.FarmUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GmgUseCase;
import ru.mibevex.ft.boundary.domain.usecase.GuideBookUseCase;
import ru.mibevex.ft.boundary.domain.usecase.LimitUseCase;
import ru.mibevex.ft.boundary.domain.usecase.MissionUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TeamUseCase;
import ru.mibevex.ft.boundary.domain.usecase.TreeUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.PlayerStats;
import ru.mibevex.ft.domain.service.TopIconAlerts;

/**
 * Решает по текущему состоянию модуля под иконкой, пора ли ей вспыхнуть.
 */
public final class TopIconWatch implements TopIconPanel.Alerts {

  private final TreeUseCase tree;
  private final LimitUseCase limits;
  private final Act1UseCase act1;
  private final ArenaUseCase arena;
  private final MissionUseCase missions;
  private final GameDataRepository gameData;
  private final DragonUseCase dragon;
  private final FarmUseCase farm;
  private final DailySignUseCase sign;
  private final GuideBookUseCase guideBook;
  private final TeamUseCase team;
  private final GmgUseCase gmg;
  private PlayerStats stats;

  public TopIconWatch(
      TreeUseCase tree,
      LimitUseCase limits,
      Act1UseCase act1,
      ArenaUseCase arena,
      MissionUseCase missions,
      GameDataRepository gameData,
      DragonUseCase dragon,
      FarmUseCase farm,
      DailySignUseCase sign,
      GuideBookUseCase guideBook,
      TeamUseCase team,
      GmgUseCase gmg) {
    this.tree = tree;
    this.limits = limits;
    this.act1 = act1;
    this.arena = arena;
    this.missions = missions;
    this.gameData = gameData;
    this.dragon = dragon;
    this.farm = farm;
    this.sign = sign;
    this.guideBook = guideBook;
    this.team = team;
    this.gmg = gmg;
  }

  public void showStats(PlayerStats next) {
    // Nothing is re-evaluated here; the new stats count from the panel's next poll.
    stats = next;
  }

  @Override
  public boolean wanted(String icon, long now) {
    if ("moneyTree".equals(icon)) {
      return TopIconAlerts.tree(tree.ownTree(), gameData.treeCosts(), stats, now);
    }
    if ("gem".equals(icon)) {
      return TopIconAlerts.mine(limits.limits());
    }
    if ("act1".equals(icon)) {
      return TopIconAlerts.edolas(act1.state());
    }
    if ("sports".equals(icon)) {
      return TopIconAlerts.arena(arena.state(), now);
    }
    if ("elite".equals(icon)) {
      return TopIconAlerts.elite(missions.journal(), gameData);
    }
    if ("dragon".equals(icon)) {
      // Passes the dragon state, the remaining milliseconds and the number of rounds from the cost
      // table.
      return TopIconAlerts.dragon(
          dragon.state(), dragon.remainingMillis(), gameData.dragonCosts().rounds());
    }
    if ("team".equals(icon)) {
      // Decided by the team use case itself, not by TopIconAlerts.
      return team.hasAvailableInstances();
    }
    if ("worldSports".equals(icon)) {
      return TopIconAlerts.gmg(gmg.state(), now);
    }
    if ("plant".equals(icon)) {
      return TopIconAlerts.farm(farm.state(), now);
    }
    if ("sign".equals(icon)) {
      return TopIconAlerts.sign(sign.state());
    }
    if ("newBook".equals(icon)) {
      return TopIconAlerts.guideBook(guideBook.entries());
    }
    // Any icon without a rule never glows through this source.
    return false;
  }
}
