/*
 * Maps a model path to its battle animation scale: the four listed modaoche paths get 1.57, and
 * every other path gets 1.
 */
package ru.mibevex.ft.adapters.ui.scene;

/**
 * Масштаб боевых анимаций модели modaoche; у остальных моделей масштаб 1.
 */
final class ManacatBattleGeometry {

    private ManacatBattleGeometry() {
    }

    static float scale(String model) {
        switch (model) {
            case "avatar/modaoche/pugong":
            case "avatar/modaoche/jigong":
            case "avatar/modaoche/shifa":
            case "avatar/modaoche/shouji":
                return 1.57f;
            default:
                return 1f;
        }
    }
}
