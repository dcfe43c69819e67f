/*
 * Validates and queries a walkable area built from 1 to 32 polygon regions that may not touch,
 * each made of an outline with holes that may not overlap. The constructor checks every ring's
 * shape, the limits on counts and vertices, and how holes and regions lie relative to each other,
 * then stores one integer anchor point per region. All queries rest on ringContains and the
 * private segmentInside: contains tests membership, nearest snaps a point onto walkable integer
 * pixels, straight stops a straight move at the boundary, and route searches a visibility graph of
 * snapped corners. Regions must be assigned before anchors are found, because the anchor search
 * calls contains.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Строго проверяет многоугольники и дырки области движения. */
public final class WalkArea {

    /**
     * Index 0 of rings is always the outline itself, and indexes 1 and up are the holes, in the
     * given order.
     */
    public static final class Region {
        private final List<Point> outline;
        private final List<List<Point>> rings;

        public Region(List<Point> outline, List<List<Point>> holes) {
            this.outline = java.util.Collections.unmodifiableList(new ArrayList<Point>(outline));
            List<List<Point>> all = new ArrayList<List<Point>>();
            all.add(this.outline);
            for (List<Point> hole : holes) all.add(java.util.Collections.unmodifiableList(new ArrayList<Point>(hole)));
            this.rings = java.util.Collections.unmodifiableList(all);
        }

        /**
         * Points on the outline count as inside, and points on a hole's border also count as
         * inside, because ringContains with false returns false there and the point is not
         * excluded.
         */
        boolean contains(Point point) {
            if (!ringContains(point, outline, true)) return false;
            for (int i = 1; i < rings.size(); i++) if (ringContains(point, rings.get(i), false)) return false;
            return true;
        }
    }

    public static final class Point {
        public final double x;
        public final double y;
        public Point(double x, double y) { this.x = x; this.y = y; }
        /**
         * Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
         */
        public int pixelX() { return (int) Math.round(x); }
        public int pixelY() { return (int) Math.round(y); }
        public double distance(Point other) { return Math.hypot(x - other.x, y - other.y); }
    }

    /**
     * Tolerance used for collinearity, parameter bounds and minimum lengths throughout.
     */
    private static final double EPS = 1e-7;

    private final List<Region> regions;
    /**
     * Holds exactly one integer point per region, in region order; nearest falls back to these.
     */
    private final List<Point> anchors = new ArrayList<Point>();

    public WalkArea(int width, int height, List<Region> regions) {
        // The region count must be 1 to 32; each region may have at most 33 rings, meaning the
        // outline plus 32 holes.
        if (regions.isEmpty() || regions.size() > 32) throw new IllegalArgumentException("Нужно 1…32 области движения");
        this.regions = java.util.Collections.unmodifiableList(new ArrayList<Region>(regions));

        int totalVertices = 0;
        for (Region region : regions) {
            if (region.rings.size() > 33) throw new IllegalArgumentException("Слишком много препятствий");
            for (List<Point> ring : region.rings) {
                totalVertices += ring.size();
                validateRing(ring, width, height);
            }

            for (int i = 1; i < region.rings.size(); i++) {
                List<Point> hole = region.rings.get(i);
                // A hole's first vertex must lie strictly inside the outline, with the border not
                // counting, and no hole edge may cross or even touch an outline edge.
                if (!ringContains(hole.get(0), region.outline, false) || touching(hole, region.outline))
                    throw new IllegalArgumentException("Препятствие вне области");
                // Each hole is compared only with earlier holes, so every pair is checked once;
                // touching or either hole containing the other's first vertex is rejected.
                for (int j = 1; j < i; j++) {
                    List<Point> other = region.rings.get(j);
                    if (touching(hole, other) || ringContains(hole.get(0), other, true) || ringContains(other.get(0), hole, true))
                        throw new IllegalArgumentException("Пересечение препятствий");
                }
            }
        }
        if (totalVertices > 512) throw new IllegalArgumentException("Больше 512 точек на локацию");
        for (int i = 0; i < regions.size(); i++) {
            for (int j = i + 1; j < regions.size(); j++) {
                Region a = regions.get(i);
                Region b = regions.get(j);
                // Checks whether either outline's first vertex lies inside the other region, which
                // catches one region nested in the other even when no edges meet.
                if (a.contains(b.outline.get(0)) || b.contains(a.outline.get(0)))
                    throw new IllegalArgumentException("Пересечение областей");
                for (List<Point> ra : a.rings) for (List<Point> rb : b.rings) if (touching(ra, rb))
                    throw new IllegalArgumentException("Касание областей");
            }
        }
        // The anchor is the integer point near the first outline vertex that lies inside this
        // region; region.contains is needed because integerInside accepts a point inside any
        // region.
        for (Region region : regions) {
            Point anchor = null;
            for (Point vertex : region.outline) {
                Point pixel = integerInside(vertex);
                if (pixel != null && region.contains(pixel)) { anchor = pixel; break; }
            }
            if (anchor == null) throw new IllegalArgumentException("В области нет доступной целочисленной точки");
            anchors.add(anchor);
        }
    }

    public boolean contains(int x, int y) { return contains(new Point(x, y)); }

    /**
     * Because regions may not overlap or touch, at most one region can contain a given point.
     */
    private boolean contains(Point point) {
        for (Region region : regions) if (region.contains(point)) return true;
        return false;
    }

    /**
     * An inside target is returned unchanged; otherwise the closest point on any ring edge, hole
     * edges included, is snapped to an integer pixel. If nothing walkable lies within 8 pixels,
     * the nearest anchor is returned, so the result always has integer coordinates. For example, a
     * target 3 pixels left of a vertical outline edge x=10 gives (10, y), which is already an
     * integer point inside.
     */
    public Point nearest(int x, int y) {
        Point target = new Point(x, y);
        if (contains(target)) return target;
        Point best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Region region : regions) {
            for (List<Point> ring : region.rings) {
                for (int i = 0; i < ring.size(); i++) {
                    Point point = closest(target, ring.get(i), ring.get((i + 1) % ring.size()));
                    double distance = target.distance(point);
                    if (distance < bestDistance) { bestDistance = distance; best = point; }
                }
            }
        }
        Point integer = integerInside(best);
        if (integer != null) return integer;
        bestDistance = Double.POSITIVE_INFINITY;
        for (Point anchor : anchors) {
            double distance = target.distance(anchor);
            if (distance < bestDistance) { bestDistance = distance; integer = anchor; }
        }
        return integer;
    }

    /**
     * Searches a 5x5 square around the rounded point for the walkable pixel nearest the exact
     * point, and only if none is found, a 17x17 square. Each round covers the earlier one, and the
     * result is null when both come up empty.
     */
    private Point integerInside(Point point) {
        Point best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        int[] radii = {2, 8};
        for (int radius : radii) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    Point candidate = new Point(point.pixelX() + dx, point.pixelY() + dy);
                    double distance = point.distance(candidate);
                    if (distance < bestDistance && contains(candidate)) {
                        bestDistance = distance;
                        best = candidate;
                    }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    /** Достигает движением по прямой дальше границы ровно до неё, а не пропускает весь шаг. */
    public Point straight(Point start, int x, int y) {
        // A start outside every region is snapped with nearest, and the target is ignored.
        Region region = regionAt(start);
        if (region == null) return nearest(start.pixelX(), start.pixelY());
        Point end = new Point(x, y);
        if (segmentInside(start, end, region)) return end;
        // Bisection on the fraction of the move: allowed is always a reachable fraction and
        // rejected a blocked one. After 28 halvings the gap is 2^-28, about 3.7e-9 of the segment
        // length.
        double allowed = 0, rejected = 1;
        for (int i = 0; i < 28; i++) {
            double middle = (allowed + rejected) / 2;
            if (segmentInside(start, interpolate(start, end, middle), region)) allowed = middle;
            else rejected = middle;
        }
        Point boundary = interpolate(start, end, allowed);
        // Starting from start with its distance to the boundary means a pixel wins only if it is
        // closer to the boundary than start and is reachable in a straight line; if none
        // qualifies, start itself is returned.
        Point best = start;
        double bestDistance = boundary.distance(start);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                Point candidate = new Point(boundary.pixelX() + dx, boundary.pixelY() + dy);
                double distance = boundary.distance(candidate);
                if (distance < bestDistance && segmentInside(start, candidate, region)) {
                    best = candidate;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /** Строит целочисленный маршрут, огибая вогнутость лишь реальными вершинами многоугольника. */
    public List<Point> route(Point start, int x, int y) {
        // Node 0 is the start and node 1 the snapped goal; corner nodes are added only when the
        // direct segment is blocked. The route is empty if the start is outside every region or
        // the goal falls in a different region.
        if (!contains(start)) return java.util.Collections.emptyList();
        Point end = nearest(x, y);
        Region region = regionAt(start);
        if (region == null || !region.contains(end)) return java.util.Collections.emptyList();
        List<Point> nodes = new ArrayList<Point>();
        nodes.add(start); nodes.add(end);
        if (!segmentInside(start, end, region)) {
            for (List<Point> ring : region.rings) {
                for (Point vertex : ring) {
                    Point corner = integerInside(vertex);
                    if (corner != null && region.contains(corner)) nodes.add(corner);
                }
            }
        }
        double[] g = new double[nodes.size()];
        int[] parent = new int[nodes.size()];
        boolean[] closed = new boolean[nodes.size()];
        for (int i = 0; i < g.length; i++) { g[i] = Double.POSITIVE_INFINITY; parent[i] = -1; }
        g[0] = 0;
        // This is A* over the visibility graph, with the straight-line distance to the goal as the
        // estimate. Each round scans every node for the open node with the lowest g plus that
        // estimate, so the first time node 1 is picked its path is shortest over these nodes.
        for (int step = 0; step < nodes.size(); step++) {
            int current = -1;
            double best = Double.POSITIVE_INFINITY;
            for (int i = 0; i < nodes.size(); i++) {
                double score = g[i] + nodes.get(i).distance(end);
                if (!closed[i] && score < best) { best = score; current = i; }
            }
            if (current < 0) break;
            if (current == 1) {
                List<Point> path = new ArrayList<Point>();
                for (int i = current; i != -1; i = parent[i]) path.add(nodes.get(i));
                java.util.Collections.reverse(path);
                return path;
            }
            closed[current] = true;
            // The loop starts at 1 because node 0 is closed in the first round; EPS stops updates
            // whose improvement is only floating-point noise.
            for (int next = 1; next < nodes.size(); next++) {
                double alternative = g[current] + nodes.get(current).distance(nodes.get(next));
                if (!closed[next] && alternative + EPS < g[next] && segmentInside(nodes.get(current), nodes.get(next), region)) {
                    g[next] = alternative;
                    parent[next] = current;
                }
            }
        }
        return java.util.Collections.emptyList();
    }

    /** Проверяет весь отрезок, а не только старт и цель. */
    public boolean segmentInside(Point start, Point end) {
        // The region is the one containing start, so a start outside every region returns false.
        Region region = regionAt(start);
        return region != null && segmentInside(start, end, region);
    }

    private Region regionAt(Point point) {
        for (Region region : regions) if (region.contains(point)) return region;
        return null;
    }

    private static Point interpolate(Point a, Point b, double t) {
        return new Point(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    /**
     * Twice the signed area of triangle abc; its sign tells which side of line ab the point c lies
     * on, and zero means the three are collinear.
     */
    private static double cross(Point a, Point b, Point c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /**
     * Requires near-collinearity and a position inside the segment's bounding box widened by EPS.
     */
    private static boolean onSegment(Point p, Point a, Point b) {
        return Math.abs(cross(a, b, p)) < EPS
            && p.x >= Math.min(a.x, b.x) - EPS && p.x <= Math.max(a.x, b.x) + EPS
            && p.y >= Math.min(a.y, b.y) - EPS && p.y <= Math.max(a.y, b.y) + EPS;
    }

    /**
     * Endpoints lying on the other segment count as intersections, so touching and collinear
     * overlap are caught; otherwise both segments must straddle each other's line.
     */
    private static boolean intersects(Point a, Point b, Point c, Point d) {
        return onSegment(a, c, d) || onSegment(b, c, d) || onSegment(c, a, b) || onSegment(d, a, b)
            || (cross(a, b, c) > 0) != (cross(a, b, d) > 0) && (cross(c, d, a) > 0) != (cross(c, d, b) > 0);
    }

    /**
     * Even-odd ray cast toward +x. A point on any edge returns borderInside at once. The division
     * runs only when the edge straddles point.y, so horizontal edges never divide by zero.
     */
    private static boolean ringContains(Point point, List<Point> ring, boolean borderInside) {
        boolean inside = false;
        for (int i = 0; i < ring.size(); i++) {
            Point a = ring.get(i);
            Point b = ring.get((i + 1) % ring.size());
            if (onSegment(point, a, b)) return borderInside;
            boolean crossing = (a.y > point.y) != (b.y > point.y)
                && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x;
            if (crossing) inside = !inside;
        }
        return inside;
    }

    /**
     * Projects p onto ab and clamps the parameter to [0,1]; a zero-length edge returns a. For
     * example, p (5,5) with a (0,0) and b (10,0) gives t 0.5 and the point (5,0).
     */
    private static Point closest(Point p, Point a, Point b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length));
        return interpolate(a, b, t);
    }

    /** Проверяет отрезок через пересечения с границами. */
    private static boolean segmentInside(Point start, Point end, Region region) {
        // Collects every fraction t where the segment meets a ring edge, sorts them, and tests the
        // midpoint of each piece between cuts, because a piece cannot cross a boundary between
        // cuts. For example, (0,0)-(10,0) against the edge (4,-1)-(4,1) gives denominator 20, t
        // 0.4 and u 0.5, so it adds a cut at 0.4.
        if (!region.contains(start) || !region.contains(end)) return false;
        if (start.distance(end) < EPS) return true;
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double lengthSquared = dx * dx + dy * dy;
        List<Double> cuts = new ArrayList<Double>();
        cuts.add(0.0); cuts.add(1.0);
        for (List<Point> ring : region.rings) {
            for (int i = 0; i < ring.size(); i++) {
                Point a = ring.get(i), b = ring.get((i + 1) % ring.size());
                double sx = b.x - a.x, sy = b.y - a.y;
                double ax = a.x - start.x, ay = a.y - start.y;
                double denominator = dx * sy - dy * sx;
                if (Math.abs(denominator) > EPS) {
                    double t = (ax * sy - ay * sx) / denominator;
                    double u = (ax * dy - ay * dx) / denominator;
                    if (t >= -EPS && t <= 1 + EPS && u >= -EPS && u <= 1 + EPS)
                        cuts.add(Math.max(0, Math.min(1, t)));
                } else if (Math.abs(cross(start, end, a)) < EPS) {
                    for (Point point : new Point[] {a, b}) {
                        double t = ((point.x - start.x) * dx + (point.y - start.y) * dy) / lengthSquared;
                        if (t > 0 && t < 1) cuts.add(t);
                    }
                }
            }
        }
        java.util.Collections.sort(cuts);
        for (int i = 1; i < cuts.size(); i++) {
            // Pieces no longer than EPS are skipped, so cuts that are repeated or nearly equal do
            // not test a meaningless midpoint.
            if (cuts.get(i) - cuts.get(i - 1) <= EPS) continue;
            Point middle = interpolate(start, end, (cuts.get(i) + cuts.get(i - 1)) / 2);
            if (!region.contains(middle)) return false;
        }
        return true;
    }

    /**
     * Compares every edge of a with every edge of b, so mere contact at one point already returns
     * true.
     */
    private static boolean touching(List<Point> a, List<Point> b) {
        for (int i = 0; i < a.size(); i++) {
            for (int j = 0; j < b.size(); j++) {
                if (intersects(a.get(i), a.get((i + 1) % a.size()), b.get(j), b.get((j + 1) % b.size()))) return true;
            }
        }
        return false;
    }

    /**
     * A ring needs 3 to 256 points, each finite and within [0,width] x [0,height], and consecutive
     * points must differ. The two onSegment tests reject a ring that doubles back along its own
     * edges. Area is the shoelace sum, twice the signed area, so rings with area under 0.5 are
     * rejected.
     */
    private static void validateRing(List<Point> ring, int width, int height) {
        if (ring.size() < 3 || ring.size() > 256) throw new IllegalArgumentException("Контур должен иметь 3…256 точек");
        double area = 0;
        for (int i = 0; i < ring.size(); i++) {
            Point a = ring.get(i), b = ring.get((i + 1) % ring.size());
            Point c = ring.get((i + 2) % ring.size());
            if (!Double.isFinite(a.x) || !Double.isFinite(a.y) || a.x < 0 || a.y < 0
                || a.x > width || a.y > height) throw new IllegalArgumentException("Точка вне кадра");
            if (a.distance(b) < EPS || onSegment(c, a, b) || onSegment(a, b, c))
                throw new IllegalArgumentException("Повтор ребра");
            area += a.x * b.y - b.x * a.y;
            // Only edges that are not neighbours are compared; the first and last edge share
            // vertex 0 and are skipped, so a triangle has no pair to compare.
            for (int j = i + 2; j < ring.size(); j++) {
                if (i == 0 && j == ring.size() - 1) continue;
                if (intersects(a, b, ring.get(j), ring.get((j + 1) % ring.size())))
                    throw new IllegalArgumentException("Самопересечение контура");
            }
        }
        if (Math.abs(area) < 1) throw new IllegalArgumentException("Нулевая площадь контура");
    }
}
