package ru.mibevex.ft.domain.service;

import ru.mibevex.ft.domain.entity.RoadSign;

/**
 * Руины у Реки — подземелье из карт {@link #FIRST_MAP}..{@link #LAST_MAP}.
 */
public final class RiverRuinsDungeon {

  private RiverRuinsDungeon() {}

  /** Карта Руин во внешнем мире и точка её входа. */
  public static final int RUINS_MAP = 32101;
  public static final int ENTRY_X = 2295;
  public static final int ENTRY_Y = 800;

  /** Первая и последняя карты подземелья. */
  public static final int FIRST_MAP = 32151;
  public static final int LAST_MAP = 32163;

  public static boolean contains(int mapId) {
    // Both ends are inclusive, which makes 13 maps.
    return mapId >= FIRST_MAP && mapId <= LAST_MAP;
  }

  /** Портал входа в подземелье в Руинах. */
  public static boolean entrance(int mapId, RoadSign port) {
    // Every condition must match. A portal at the same spot that has extra destinations is not the
    // entrance.
    return mapId == RUINS_MAP
        && port != null
        && port.x() == ENTRY_X
        && port.y() == ENTRY_Y
        && port.destinations().size() == 1
        && port.destinations().get(0) == FIRST_MAP;
  }
}
