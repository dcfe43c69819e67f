/*
 * Immutable static description of a map: size, spawn point, walk rectangle, layers, preview,
 * music, exit map and four gate positions. Public constructors chain down with default values.
 * Only the static location() factory, and copies made from its result, carry a non-null sign list,
 * which is what makes location() true. withSign() and withWalkArea() return new instances.
 * walkable() checks the attached walk area when there is one and otherwise the rectangle.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Статические данные локации. */
public final class MapConfig {
    /**
     * Gates are stored as x,y pairs, so the gates array needs GATES * 2 = 8 entries.
     */
    public static final int GATES = 4;

    private final int id;
    private final String name;
    private final int width;
    private final int height;
    private final int bornX;
    private final int bornY;
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;
    private final String layers;
    private final String preview;
    private final String music;
    private final int outMap;
    private final int[] gates;
    private final boolean fly;
    private final boolean location;
    private final List<RoadSign> signs;
    private final WalkArea walkArea;

    public MapConfig(int id, String name, int width, int height,
                     int bornX, int bornY, int left, int right, int top, int bottom,
                     String walkLayers, String preview) {
        // Plain map: no exit map, default gates, no flying, no music, no signs, so location() is
        // false.
        this(id, name, width, height, bornX, bornY, left, right, top, bottom,
                walkLayers, preview, 0, null, false);
    }

    public MapConfig(int id, String name, int width, int height,
                     int bornX, int bornY, int left, int right, int top, int bottom,
                     String walkLayers, String preview, int outMap, int[] gates) {
        this(id, name, width, height, bornX, bornY, left, right, top, bottom,
                walkLayers, preview, outMap, gates, false);
    }

    public MapConfig(int id, String name, int width, int height,
                     int bornX, int bornY, int left, int right, int top, int bottom,
                     String walkLayers, String preview, int outMap, int[] gates, boolean fly) {
        this(id, name, width, height, bornX, bornY, left, right, top, bottom,
                walkLayers, preview, outMap, gates, fly, "");
    }

    public MapConfig(int id, String name, int width, int height,
                     int bornX, int bornY, int left, int right, int top, int bottom,
                     String walkLayers, String preview, int outMap, int[] gates, boolean fly,
                     String music) {
        this(id, name, width, height, bornX, bornY, left, right, top, bottom,
                walkLayers, preview, outMap, gates, fly, music, null);
    }

    public static MapConfig location(int id, String name, int width, int height,
                                     int bornX, int bornY, int left, int right,
                                     int top, int bottom,
                                     String layers, String music, List<RoadSign> signs) {
        // A null sign list becomes an empty one, so the result is still a location; location maps
        // get an empty preview and default gates.
        return new MapConfig(id, name, width, height, bornX, bornY,
                left, right, top, bottom,
                layers, "", 0, null, false, music,
                signs == null ? Collections.<RoadSign>emptyList() : signs);
    }

    private MapConfig(int id, String name, int width, int height,
                      int bornX, int bornY, int left, int right, int top, int bottom,
                      String walkLayers, String preview, int outMap, int[] gates, boolean fly,
                      String music, List<RoadSign> signs) {
        this(id, name, width, height, bornX, bornY, left, right, top, bottom,
                walkLayers, preview, outMap, gates, fly, music, signs, null);
    }

    private MapConfig(int id, String name, int width, int height,
                      int bornX, int bornY, int left, int right, int top, int bottom,
                      String walkLayers, String preview, int outMap, int[] gates, boolean fly,
                      String music, List<RoadSign> signs, WalkArea walkArea) {
        this.walkArea = walkArea;
        // The location flag depends only on whether a sign list was passed, even an empty one.
        this.location = signs != null;
        this.signs = signs == null ? Collections.<RoadSign>emptyList()
                : Collections.unmodifiableList(new ArrayList<RoadSign>(signs));
        this.fly = fly;
        // Null music is stored as an empty string.
        this.music = music == null ? "" : music;
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.bornX = bornX;
        this.bornY = bornY;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.layers = walkLayers;
        this.preview = preview;
        this.outMap = outMap;
        // A null array or one shorter than 8 is replaced by zeros; for example, 7 entries discard
        // all given gates. Longer arrays are stored as passed, without a copy.
        this.gates = gates != null && gates.length >= GATES * 2 ? gates : new int[GATES * 2];
    }

    public int id() { return id; }
    public String name() { return name; }
    public int width() { return width; }
    public int height() { return height; }
    public int bornX() { return bornX; }
    public int bornY() { return bornY; }
    public int left() { return left; }
    public int right() { return right; }
    public int top() { return top; }
    public int bottom() { return bottom; }
    public String layers() { return layers; }
    public String preview() { return preview; }
    public String music() { return music; }
    public int outMap() { return outMap; }

    /**
     * Gate i uses indexes 2i and 2i+1; for example, gate 2 reads gates[4] and gates[5]. An index
     * outside 0..3 gives 0.
     */
    public int gateX(int i) { return i >= 0 && i < GATES ? gates[i * 2] : 0; }

    public int gateY(int i) { return i >= 0 && i < GATES ? gates[i * 2 + 1] : 0; }

    public boolean fly() {
        return fly;
    }

    public boolean location() {
        return location;
    }

    public List<RoadSign> signs() {
        return signs;
    }

    /** Добавляет знак в конец списка; знак должен стоять на проходимой точке. */
    public MapConfig withSign(RoadSign sign) {
        // The check uses the current walk area when one is attached and the rectangle otherwise;
        // non-location maps and null signs are rejected.
        if (!location || sign == null || !walkable(sign.x(), sign.y())) {
            throw new IllegalArgumentException("Переход должен лежать на полу локации");
        }
        // The new list is appended to a copy; this instance is unchanged and the walk area carries
        // over.
        List<RoadSign> updated = new ArrayList<RoadSign>(signs);
        updated.add(sign);
        return new MapConfig(id, name, width, height, bornX, bornY, left, right, top, bottom,
                layers, preview, outMap, gates, fly, music, updated, walkArea);
    }

    /** Присоединяет контур проходимости и притягивает к нему точку появления и знаки. */
    public MapConfig withWalkArea(WalkArea area) {
        // Non-location maps are rejected before the null check, so even a null area throws here.
        if (!location) {
            throw new IllegalStateException("Контуры поддержаны только для локаций материка");
        }
        if (area == null) {
            // Null leaves the map as is, including any walk area already attached.
            return this;
        }
        // The spawn point is moved to the nearest point of the area, and its pixel coordinates
        // become the new bornX and bornY.
        WalkArea.Point spawn = area.nearest(bornX, bornY);
        List<RoadSign> placed = new ArrayList<RoadSign>();
        for (RoadSign sign : signs) {
            // Every sign is moved onto the area through at(), keeping list order.
            WalkArea.Point snapped = area.nearest(sign.x(), sign.y());
            placed.add(sign.at(snapped.pixelX(), snapped.pixelY()));
        }
        MapConfig result;
        // The new area replaces any earlier one; left..bottom stay but are ignored by walkable()
        // while an area is set.
        result = new MapConfig(id, name, width, height, spawn.pixelX(), spawn.pixelY(), left, right,
                top, bottom, layers, preview, outMap, gates, fly, music, placed, area);
        return result;
    }

    public WalkArea walkArea() {
        return walkArea;
    }

    /** Без контура проверяет прямоугольник left..right, top..bottom. */
    public boolean walkable(int x, int y) {
        if (walkArea != null) {
            return walkArea.contains(x, y);
        }
        // All four edges are inclusive: with left 0 and right 100, x = 100 is walkable and 101 is
        // not.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
