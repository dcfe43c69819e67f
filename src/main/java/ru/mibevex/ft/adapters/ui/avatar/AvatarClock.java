package ru.mibevex.ft.adapters.ui.avatar;

/**
 * Выбор кадра аватара по прошедшему времени и длительности кадра
 */
public final class AvatarClock {

    /** Миллисекунд в секунде */
    private static final float MILLIS = 1_000f;

    private AvatarClock() {
    }

    /**
     * Какой кадр показать к данному моменту
     * <p>
     * кадр меняется каждые {@code frameTimeMillis}, по кругу; 0, если кадров нет или
     * длительность кадра не положительна
     *
     * @param elapsedSeconds  сколько секунд идёт анимация
     * @param frameTimeMillis миллисекунд на кадр
     * @param frameCount      число кадров
     * @return индекс кадра
     */
    public static int frameAt(final float elapsedSeconds, final int frameTimeMillis, final int frameCount) {
        // Also guards the division and modulo below against zero
        if (frameCount <= 0 || frameTimeMillis <= 0) {
            return 0;
        }
        // The cast truncates: 1.3 s at 100 ms per frame gives tick 13, which with 4 frames is
        // index 1
        final int tick = (int) (elapsedSeconds * MILLIS / frameTimeMillis);
        return tick % frameCount;
    }
}
