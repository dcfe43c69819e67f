/*
 * Computes the scale and origin of the cooldown group from the screen size and interface scale.
 */
package ru.mibevex.ft.adapters.ui.module.siege;

/**
 * Геометрия HUD осады: масштаб и положение группы кулдаунов.
 */
final class SiegeHudLayout {

    private SiegeHudLayout() {}

    /**
     * fit maps the frame onto the screen, and the offsets keep base x 625 and the given y at their
     * fit-scaled spots. For example, fit 2 and scale 0.8 give zoom 1.6 and x 250.
     */
    static Cooldowns cooldowns(float screenW, float screenH, float interfaceScale, float cdPlateFlashY) {
        float fit = Math.min(screenW / BASE_WIDTH, screenH / BASE_HEIGHT);
        float zoom = fit * interfaceScale;
        return new Cooldowns(zoom,
                CENTER_X * fit * (1f - interfaceScale),
                cdPlateFlashY * fit * (1f - interfaceScale));
    }

    static final class Cooldowns {
        final float scale;
        final float x;
        final float y;

        Cooldowns(float scale, float x, float y) {
            this.scale = scale;
            this.x = x;
            this.y = y;
        }
    }

    //  базовый размер кадра и его центр по X
    private static final float BASE_WIDTH = 1250f;
    private static final float BASE_HEIGHT = 650f;
    private static final float CENTER_X = 625f;
}
