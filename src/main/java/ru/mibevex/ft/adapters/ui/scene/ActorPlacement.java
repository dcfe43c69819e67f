package ru.mibevex.ft.adapters.ui.scene;

/**
 * Геометрия сцены: перевод координат карты в экранные. Экранный Y считается снизу вверх,
 * поэтому он равен высоте карты минус координата на карте.
 */
final class ActorPlacement {
    /**
     * На сколько имя наезжает на спрайт.
     */
    private final static int NAME_OVERLAP = 20;

    private ActorPlacement() {
    }

    /**
     * Экранная Y-координата нижнего края кадра. `flashBottom` — координата нижнего края кадра
     * на карте; экран считается снизу вверх, поэтому переворот.
     */
    static int screenY(int mapHeight, int actorY, int offsetY, int frameHeight) {
        // Example: mapHeight 600, actorY 100, offsetY 10, frameHeight 50 gives a bottom of 160 on
        // the map and a screen Y of 440.
        final var flashBottom = actorY + offsetY + frameHeight;
        return mapHeight - flashBottom;
    }

    /**
     * Экранная X ЛЕВОГО края обычного кадра (без зеркала).
     */
    static int screenX(int actorX, int offsetX) {
        return actorX + offsetX;
    }

    /**
     * Экранная X зеркального кадра: смещение откладывается от точки актёра в обратную сторону.
     */
    static int screenXFlipped(int actorX, int offsetX) {
        return actorX - offsetX;
    }

    /**
     * Попала ли точка карты в прямоугольник кадра актёра.
     */
    static boolean covers(
            int actorX,
            int actorY,
            boolean facingLeft,
            int offsetX,
            int offsetY,
            int frameWidth,
            int frameHeight,
            int mapX,
            int mapY
    ) {
        // When facing left the frame lies left of the mirrored anchor: actorX 100, offsetX 20,
        // width 40 give left 40 and cover 40 to 80. Both bounds are inclusive.
        final var left = facingLeft ? screenXFlipped(actorX, offsetX) - frameWidth : screenX(actorX, offsetX);
        final var bottom = actorY + offsetY;
        return mapX >= left && mapX <= left + frameWidth && mapY >= bottom && mapY <= bottom + frameHeight;
    }

    /**
     * Экранный Y верхнего края имени.
     */
    static float nameTop(int mapHeight, int actorY, int avatarHeight, float nameHeight) {
        return nameTop(mapHeight, actorY, avatarHeight, nameHeight, false);
    }

    /**
     * У летящего актёра имя поднято выше.
     */
    static float nameTop(int mapHeight, int actorY, int avatarHeight, float nameHeight, boolean flying) {
        // Example: mapHeight 600, actorY 100, avatarHeight 80, nameHeight 16 give 576, or 636 when
        // flying.
        return mapHeight - actorY + avatarHeight + nameHeight - NAME_OVERLAP + (flying ? 60 : 0);
    }

    /**
     * Центр имени по X совпадает с точкой актёра.
     */
    static float nameCenterX(int actorX) {
        return actorX;
    }

    /**
     * Экранный Y верхнего края эффекта над актёром.
     */
    static float effectTop(int mapHeight, float flashTop) {
        return mapHeight - flashTop;
    }
}
