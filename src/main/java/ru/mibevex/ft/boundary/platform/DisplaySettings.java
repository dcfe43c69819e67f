package ru.mibevex.ft.boundary.platform;

/**
 * Настройка режима отображения.
 */
public interface DisplaySettings {

    /** Заглушка для платформ без смены режима: всегда оконный режим. */
    DisplaySettings UNSUPPORTED = new DisplaySettings() {
        @Override
        public boolean supported() {
            return false;
        }

        @Override
        public DisplayMode mode() {
            return DisplayMode.WINDOWED;
        }

        @Override
        public boolean mode(DisplayMode mode) {
            // Every request is refused, even WINDOWED, so callers must treat false as not applied.
            return false;
        }
    };

    /** Подготовка при запуске. */
    default void initialize() {
    }

    /**
     * Check before offering a mode choice; UNSUPPORTED answers false.
     */
    boolean supported();

    DisplayMode mode();

    /** @return {@code true}, если режим применён. */
    boolean mode(DisplayMode requested);
}
