/*
 * Computes target positions for docked windows. It sorts the entries by weight, lays them left to
 * right with no gaps, centers the whole row horizontally and centers each window vertically. Entry
 * carries the input sizes and Slot the rounded result, and nothing is kept between calls.
 */
package ru.mibevex.ft.adapters.ui.window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places docked windows side by side in a row centered in the area.
 */
public final class WindowRow {
    private WindowRow() {
    }

    /** Heavier windows come first, from left to right; each is centered vertically. */
    public static List<Slot> layout(float areaWidth, float areaHeight, List<Entry> windows) {
        // Sorts a copy, leaving the caller's list untouched; Collections.sort is stable, so equal
        // weights keep their input order.
        List<Entry> ordered = new ArrayList<>(windows);
        Collections.sort(ordered, new Comparator<Entry>() {
            @Override
            public int compare(Entry left, Entry right) {
                return Integer.compare(right.weight, left.weight);
            }
        });
        float total = 0f;
        for (Entry entry : ordered) total += entry.width;
        // Example: an area 1000 wide with widths 300 and 200 gives x = 250, so the slots start at
        // 250 and 550. A row wider than the area starts at 0 and runs past the right edge.
        float x = Math.max(0f, (areaWidth - total) * 0.5f);
        List<Slot> row = new ArrayList<>(ordered.size());
        for (Entry entry : ordered) {
            row.add(new Slot(entry.key, Math.round(x),
                    Math.round((areaHeight - entry.height) * 0.5f)));
            x += entry.width;
        }
        return row;
    }

    public static final class Entry {
        private final String key;
        private final int weight;
        private final float width;
        private final float height;

        public Entry(String key, int weight, float width, float height) {
            this.key = key;
            this.weight = weight;
            this.width = width;
            this.height = height;
        }

        public String key() { return key; }
        public int weight() { return weight; }
        public float width() { return width; }
        public float height() { return height; }
    }

    public static final class Slot {
        private final String key;
        private final float x;
        private final float y;

        Slot(String key, float x, float y) {
            this.key = key;
            this.x = x;
            this.y = y;
        }

        public String key() { return key; }
        public float x() { return x; }
        public float y() { return y; }
    }
}
