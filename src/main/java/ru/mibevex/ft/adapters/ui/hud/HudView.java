package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * One part of the hud on the {@link HudStage}: a group that the stage places for the frame's
 * current size and tells the scales it is drawn at. Every hook does nothing until a part
 * overrides it.
 */
public class HudView extends Group implements Disposable {

    /**
     * The interface scale setting ("the whole interface"), 1 for 100 %. The stage sets it before
     * each {@link #place}; a view that is not scaled through a hud part applies it itself.
     */
    protected float interfaceScale = 1f;

    private final Vector2 point = new Vector2();

    /**
     * Places the view in a frame of the given size. A view of a hud part gets the frame in its own
     * units, that is divided by its scale.
     *
     * @param frameWidth  frame width
     * @param frameHeight frame height
     */
    public void place(float frameWidth, float frameHeight) {
    }

    /**
     * The scales the hud is drawn at, told before {@link #place}.
     *
     * @param scale    this view's own scale
     * @param mapScale the map panel's scale
     */
    public void scaleContext(float scale, float mapScale) {
    }

    /**
     * As {@link #scaleContext(float, float)}, with the avatar panel's scale too; by default the
     * avatar scale is dropped.
     *
     * @param scale       this view's own scale
     * @param mapScale    the map panel's scale
     * @param avatarScale the avatar panel's scale
     */
    public void scaleContext(float scale, float mapScale, float avatarScale) {
        scaleContext(scale, mapScale);
    }

    /** Runs once every view of the stage has been placed, for views that follow others. */
    public void afterLayout() {
    }

    /** The frame x of a point given in this view's own coordinates, through every scaled parent. */
    protected final float frameX(float x, float y) {
        return localToStageCoordinates(point.set(x, y)).x;
    }

    /** The frame y of a point given in this view's own coordinates. */
    protected final float frameY(float x, float y) {
        return localToStageCoordinates(point.set(x, y)).y;
    }

    /** Frees what the view owns; nothing by default. */
    @Override
    public void dispose() {
    }
}
