package ru.mibevex.ft.adapters.ui.window;

/** Insets of the content area inside a window frame. */
public final class WindowPaper {
    public static final float LEFT = 26f;
    public static final float RIGHT = 23f;
    public static final float TOP = 16f;
    public static final float BOTTOM = 29f;

    private WindowPaper() {
    }

    /** Offsets an x coordinate by the left inset. */
    public static float x(float windowX) {
        // Example: a window-space x of 10 maps to 36.
        return LEFT + windowX;
    }

    /** Offsets a y coordinate by the bottom inset. */
    public static float y(float windowY) {
        return BOTTOM + windowY;
    }

    /** Content width inside the window; never negative. */
    public static float width(float windowWidth) {
        // Example: a 1250-wide window leaves 1250 - 26 - 23 = 1201. Narrower than 49 gives 0.
        return Math.max(0f, windowWidth - LEFT - RIGHT);
    }

    public static float height(float windowHeight) {
        // Example: a 650-high window leaves 650 - 16 - 29 = 605.
        return Math.max(0f, windowHeight - TOP - BOTTOM);
    }
}
