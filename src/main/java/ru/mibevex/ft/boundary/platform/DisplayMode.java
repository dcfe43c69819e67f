package ru.mibevex.ft.boundary.platform;

/** Режим отображения окна игры. */
public enum DisplayMode {
    /**
     * WINDOWED is the mode reported when a platform cannot switch modes.
     */
    WINDOWED,
    FULLSCREEN,
    BORDERLESS
}
