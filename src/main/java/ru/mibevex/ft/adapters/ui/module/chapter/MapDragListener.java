/*
 * Drags the map content with a finger, but only for touches that start on the window surface
 * itself rather than on one of its children. touchDown records the finger position and the content
 * offset; touchDragged sets the offset to the start plus the finger movement, clamps each axis to
 * the map and view sizes, and rounds it to whole pixels.
 */
package ru.mibevex.ft.adapters.ui.module.chapter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Перетаскивание карты за палец с зажимом в границы карты.
 */
final class MapDragListener extends InputListener {
    private final Actor surface;
    private final Actor content;
    /**
     * Set by setMapSize; while the sizes are 0 the clamp range is 0 and the content does not move.
     */
    private int mapWidth;
    private int mapHeight;
    private float grabX;
    private float grabY;
    private float startX;
    private float startY;

    MapDragListener(Actor surface, Actor content) {
        this.surface = surface;
        this.content = content;
    }

    void setMapSize(int mapWidth, int mapHeight) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Touches on points or the back button have another target; returning false keeps scene2d
        // from sending this listener drag events for that touch.
        if (event.getTarget() != surface) return false;
        grabX = x;
        grabY = y;
        startX = content.getX();
        startY = content.getY();
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // Example: start -200, grab 500, finger at 300 gives -400; with map 2500 and view 1250 the
        // lower limit is -1250, so -400 stands.
        content.setPosition(
                Math.round(ChapterScroll.clamp(startX + x - grabX, mapWidth, Math.round(surface.getWidth()))),
                Math.round(ChapterScroll.clamp(startY + y - grabY, mapHeight, Math.round(surface.getHeight()))));
    }
}
