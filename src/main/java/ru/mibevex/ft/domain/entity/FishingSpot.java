package ru.mibevex.ft.domain.entity;

/**
 * Рыбная точка: многоугольник воды и место подхода с радиусом.
 *
 * @param id          непустой id точки
 * @param mapId       карта точки
 * @param approachX   x места подхода
 * @param approachY   y места подхода
 * @param radius      радиус подхода, больше нуля
 * @param polygon     вершины многоугольника как пары {@code x, y}, не меньше трёх
 */
public final class FishingSpot {

    public final String id;
    public final int mapId;
    public final int approachX;
    public final int approachY;
    public final int radius;
    private final int[] polygon;

    public FishingSpot(String id, int mapId, int approachX, int approachY, int radius, int[] polygon) {
        // Six ints are the minimum: three x, y pairs. An odd length would leave an x without its
        // y.
        if (id == null || id.isEmpty() || radius <= 0
                || polygon == null || polygon.length < 6 || polygon.length % 2 != 0) {
            throw new IllegalArgumentException("Некорректная точка рыбалки");
        }
        this.id = id;
        this.mapId = mapId;
        this.approachX = approachX;
        this.approachY = approachY;
        this.radius = radius;
        // Cloned so the caller cannot reshape the polygon after the checks above.
        this.polygon = polygon.clone();
    }

    /**
     * Лежит ли точка внутри многоугольника; точки на гранях считаются внутри.
     * Внутренность определяется чётностью пересечений луча с гранями.
     */
    public boolean contains(int x, int y) {
        boolean inside = false;
        // j trails i by one vertex and starts at the last one, so the closing edge from the last
        // vertex to the first is tested too.
        for (int i = 0, j = polygon.length - 2; i < polygon.length; j = i, i += 2) {
            int ix = polygon[i];
            int iy = polygon[i + 1];
            int jx = polygon[j];
            int jy = polygon[j + 1];

            // Computed in long so large coordinate products cannot overflow int. Zero means the
            // point lies on the edge's line.
            long cross = (long) (x - ix) * (jy - iy) - (long) (y - iy) * (jx - ix);
            // On the edge's line and within its bounding box means on the edge, which counts as
            // inside.
            if (cross == 0 && x >= Math.min(ix, jx) && x <= Math.max(ix, jx)
                    && y >= Math.min(iy, jy) && y <= Math.max(iy, jy)) {
                return true;
            }
            // The edge must cross the horizontal through y. The half-open test counts a shared
            // vertex once and skips horizontal edges, so jy - iy is never zero here.
            if ((iy > y) != (jy > y) && x < ix + (double) (y - iy) * (jx - ix) / (jy - iy)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Находится ли актёр в радиусе места подхода. */
    public boolean reached(MapActor actor) {
        // The boundary counts. For example, offsets 3 and 4 with radius 5 are reached.
        return actor != null && Math.hypot(actor.x() - approachX, actor.y() - approachY) <= radius;
    }

    /** Копия вершин многоугольника. */
    public int[] polygon() {
        return polygon.clone();
    }
}
