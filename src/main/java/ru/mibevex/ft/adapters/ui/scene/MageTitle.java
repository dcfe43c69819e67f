package ru.mibevex.ft.adapters.ui.scene;

import ru.mibevex.ft.domain.entity.MapActor;
import ru.mibevex.ft.domain.entity.SceneActor;

/**
 * Подпись мага над аватаркой: светлый или тёмный маг по знаку {@link MapActor#cat()} и уровень по
 * его величине. У монстров и при {@code cat = 0} подписи нет.
 */
final class MageTitle {

    private MageTitle() {
    }

    /** Сам текст подписи: {@code "Темный маг Ур.3"} — или пусто. */
    static String text(SceneActor actor) {
        if (!(actor instanceof MapActor)) return "";
        MapActor player = (MapActor) actor;
        if (player.kind().monster() || player.cat() == 0) return "";
        String prefix = player.cat() > 0 ? "Светлый маг Ур." : "Темный маг Ур.";
        return prefix + level(player.cat());
    }

    /** Цвет подписи по знаку: тёмные {@code 0xBB0000}, светлые {@code 0xFFFF99}. */
    static int rgb(int cat) {
        // cat 0 gets the light colour, although text() returns an empty string for it.
        return cat < 0 ? 0xBB0000 : 0xFFFF99;
    }

    /**
     * Уровень мага: 1 плюс число делений {@code |cat|} на 3, пока значение не меньше 3,
     * но не больше 10; при {@code cat = 0} — 0.
     */
    static int level(int cat) {
        // Widening to long before abs keeps Integer.MIN_VALUE from staying negative.
        long points = Math.abs((long) cat);
        if (points == 0) return 0;
        int level = 1;
        // Example: cat 10 goes 10 → 3 → 1, giving level 3, and cat −2 gives 1. The cap of 10 is
        // reached from |cat| ≥ 3^9 = 19683.
        while (points >= 3 && level < 10) {
            points /= 3;
            level++;
        }
        return level;
    }
}
