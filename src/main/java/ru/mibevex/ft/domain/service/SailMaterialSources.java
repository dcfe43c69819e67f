package ru.mibevex.ft.domain.service;

import java.util.List;
import java.util.function.IntPredicate;

import ru.mibevex.ft.boundary.domain.usecase.TaskNavUseCase;
import ru.mibevex.ft.boundary.repository.GameDataRepository;
import ru.mibevex.ft.domain.entity.InstanceInfo;

/**
 * Где добывается материал на парус — подземелье, которое его выбрасывает. Чистая логика: опрашивает
 * интерфейс репозитория и отдаёт результат.
 */
public final class SailMaterialSources {

  private SailMaterialSources() {}

  /** Материал нигде не выпадает. */
  public static final int MISSING = 0;

  /** Материал выпадает, но все такие подземелья закрыты. */
  public static final int CLOSED = -1;

  /**
   * Открытое обычное подземелье с материалом, иначе открытое элитное; если ни одного —
   * {@link #CLOSED} или {@link #MISSING}.
   */
  public static int find(
      GameDataRepository data, int materialId, IntPredicate normalReady,
      IntPredicate calmSeas, IntPredicate tough) {
    // Normal instances are tried first. Elite instances count only when no normal one is open.
    int normal = findIn(data, data.normalInstances(), materialId, normalReady, calmSeas);
    if (normal > 0) {
      return normal;
    }
    // For elite instances, tough serves as the readiness test and the calm-seas check is skipped.
    int toughInstance = findIn(data, data.eliteInstances(), materialId, tough, any -> true);
    if (toughInstance > 0) {
      return toughInstance;
    }
    // The result is CLOSED when either list had a dropping instance that was closed.
    return normal == CLOSED || toughInstance == CLOSED ? CLOSED : MISSING;
  }

  /**
   * Наименьший id открытого подземелья из {@code instances}, дающего {@code materialId};
   * {@link #CLOSED} — выпадает только в закрытых, {@link #MISSING} — не выпадает.
   */
  private static int findIn(
      GameDataRepository data,
      List<InstanceInfo> instances,
      int materialId,
      IntPredicate ready,
      IntPredicate calmSeas) {
    int campaign = MISSING;
    for (InstanceInfo instance : instances) {
      if (!drops(instance, materialId)) {
        continue;
      }
      // The first instance with the drop turns MISSING into CLOSED. A list with drops but nothing
      // open therefore returns CLOSED.
      if (campaign == MISSING) {
        campaign = CLOSED;
      }
      // An instance counts as open only if its chapter is known, ready passes and calmSeas passes
      // for the chapter.
      if (data.chapter(instance.chapter()) == null
          || !ready.test(instance.id())
          || !calmSeas.test(instance.chapter())) {
        continue;
      }
      // A value of 0 or below means nothing open has been found yet. After that the smallest open
      // id is kept.
      if (campaign <= 0 || instance.id() < campaign) {
        campaign = instance.id();
      }
    }
    return campaign;
  }

  private static boolean drops(InstanceInfo instance, int materialId) {
    for (int item : instance.drop()) {
      if (item == materialId) {
        return true;
      }
    }
    return false;
  }

  /** Ссылка навигации на подземелье. */
  public static TaskNavUseCase.Link link(int instanceId) {
    return new TaskNavUseCase.Link() {
      @Override public int type() { return 3; }

      @Override public int npcId() { return 0; }

      @Override public int instanceId() { return instanceId; }

      @Override public String view() { return ""; }

      @Override public int viewParam() { return 0; }
    };
  }
}
