package ru.mibevex.ft.desktop;

import com.badlogic.gdx.Gdx;

import ru.mibevex.ft.boundary.platform.DisplayMode;
import ru.mibevex.ft.boundary.platform.DisplaySettings;

/**
 * Display modes of the LWJGL3 window: windowed at the start size, fullscreen on the current
 * monitor, or an undecorated window the size of the monitor.
 */
final class DesktopDisplaySettings implements DisplaySettings {
    private final int width;
    private final int height;
    private boolean borderless;

    DesktopDisplaySettings(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean supported() {
        return true;
    }

    @Override
    public DisplayMode mode() {
        if (Gdx.graphics.isFullscreen()) return DisplayMode.FULLSCREEN;
        return borderless ? DisplayMode.BORDERLESS : DisplayMode.WINDOWED;
    }

    @Override
    public boolean mode(DisplayMode requested) {
        com.badlogic.gdx.Graphics.DisplayMode screen = Gdx.graphics.getDisplayMode();
        if (requested == DisplayMode.FULLSCREEN) return Gdx.graphics.setFullscreenMode(screen);
        // Leaving fullscreen first, so the undecorated window is placed on the desktop.
        boolean applied = Gdx.graphics.setWindowedMode(width, height);
        borderless = requested == DisplayMode.BORDERLESS;
        Gdx.graphics.setUndecorated(borderless);
        return borderless ? Gdx.graphics.setWindowedMode(screen.width, screen.height) : applied;
    }
}
