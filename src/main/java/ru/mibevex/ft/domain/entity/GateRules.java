package ru.mibevex.ft.domain.entity;

/** Логика ворот. */
public final class GateRules {
  /**
   * approachY subtracts this value.
   */
  public static final int Y_INC = 50;

  /** Радиус срабатывания ворот. */
  public static final int TRIGGER_RADIUS = 20;

  public static final int APPROACH_OFFSET = 5;

  private GateRules() {}

  /** Ворота рисуются, только когда обе координаты положительны. */
  public static boolean drawn(int x, int y) {
    // A gate at (30, 0) is active but not drawn.
    return x > 0 && y > 0;
  }

  /** Ворота есть, если хотя бы одна координата положительна. */
  public static boolean active(int x, int y) {
    return x > 0 || y > 0;
  }

  /** Номер ворот в зоне срабатывания, {@code -1} когда точка не в ней. */
  public static int indexAt(MapConfig config, int x, int y) {
    return indexAt(config, x, y, TRIGGER_RADIUS);
  }

  /** То же с заданным радиусом. */
  public static int indexAt(MapConfig config, int x, int y, int radius) {
    if (config == null) return -1;
    // Gates 0 to 3 are checked in order, and the first one in range wins.
    for (int i = 0; i < 4; i++) {
      int gateX = config.gateX(i);
      int gateY = config.gateY(i);
      // Gates with no positive coordinate are skipped.
      if (!active(gateX, gateY)) continue;
      long dx = x - gateX;
      long dy = y - gateY;
      // The distance is compared squared, so no square root is needed, and the radius is squared
      // in long.
      if (dx * dx + dy * dy < (long) radius * radius) return i;
    }
    return -1;
  }

  /**
   * Ворота, которых касается отрезок пути, {@code -1} если таких нет.
   *
   * <p>Считается расстояние от ворот до ближайшей точки отрезка.
   */
  public static int indexAlong(MapConfig config, int fromX, int fromY, int toX, int toY) {
    if (config == null) return -1;
    // Segment example: from (0,0) to (10,0) with a gate at (5,3) gives share 0.5 and nearest point
    // (5,0). The offset squared is 9, which is below 400, so it is a hit.
    double dx = (double) toX - fromX;
    double dy = (double) toY - fromY;
    double squared = dx * dx + dy * dy;
    for (int i = 0; i < 4; i++) {
      int gateX = config.gateX(i);
      int gateY = config.gateY(i);
      if (!active(gateX, gateY)) continue;
      double share =
          squared == 0 ? 0 : Math.max(0, Math.min(1, ((gateX - fromX) * dx + (gateY - fromY) * dy) / squared));
      double nearestX = fromX + share * dx - gateX;
      double nearestY = fromY + share * dy - gateY;
      // 400 is 20 squared, the same as TRIGGER_RADIUS. It is written out here, so changing
      // TRIGGER_RADIUS does not change it.
      if (nearestX * nearestX + nearestY * nearestY < 400) return i;
    }
    return -1;
  }

  public static int approachY(int spriteY) {
    // For example, spriteY 200 gives 200 - 50 + 5 = 155.
    return spriteY - Y_INC + APPROACH_OFFSET;
  }
}
