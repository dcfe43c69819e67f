/*
 * Maps a rank color index to a packed RGB int taken from a fixed table.
 */
package ru.mibevex.ft.adapters.ui.module.fame;

/**
 * Цвета рангов (RGB).
 */
public final class FameColors {
    private static final int[] COLORS = {
        0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        0x0002FF2C, 0x000266FD, 0x00F505D0, 0x00FFCD04, 0x00FF5004, 0x00FF0606
    };

    private FameColors() {}

    /** Цвет ранга; вне диапазона — цвет индекса 0. */
    public static int of(int colorIndex) {
        // Negative or too large indices, such as -1 or 9, fall back to the first entry instead of
        // throwing.
        return colorIndex < 0 || colorIndex >= COLORS.length ? COLORS[0] : COLORS[colorIndex];
    }
}
