/*
 * An untouchable actor that moves an item icon in a straight line from start to target over
 * `FLIGHT` seconds while shrinking it toward `END_SCALE`. `act` computes progress from the
 * accumulated time and sets position and scale. On arrival it removes itself, then runs the
 * optional `landed` callback once. `draw` scales the icon about the actor's centre.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Иконка предмета, линейно летящая от старта к цели за {@link #FLIGHT} секунд
 * с усадкой до {@link #END_SCALE}; по прилёте снимается и вызывает {@code landed}.
 */
final class ItemFly extends Actor {

    private static final float FLIGHT = 1f;
    private static final float END_SCALE = 0.7f;

    private final Drawable icon;
    private final float startX;
    private final float startY;
    private final float targetX;
    private final float targetY;
    private final Runnable landed;

    private float flown;
    private boolean done;

    ItemFly(Drawable icon, float startX, float startY, float targetX, float targetY, Runnable landed) {
        this.icon = icon;
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.landed = landed;
        // The size stays at the icon's minimum size; shrinking is done through scale.
        setSize(icon.getMinWidth(), icon.getMinHeight());
        setPosition(startX, startY);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (done) {
            return;
        }
        flown += delta;
        // Progress is clamped at 1, so a large `delta` cannot overshoot the target. At `flown` 0.5
        // the icon is halfway, with scale 0.85.
        float progress = Math.min(1f, flown / FLIGHT);
        setPosition(
            startX + (targetX - startX) * progress,
            startY + (targetY - startY) * progress
        );
        setScale(1f + (END_SCALE - 1f) * progress);
        if (progress >= 1f) {
            // `done` stops any further movement or callbacks if `act` is called again. Removal
            // happens before `landed`, so the callback sees the icon already gone.
            done = true;
            remove();
            if (landed != null) {
                landed.run();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1f, 1f, 1f, getColor().a * parentAlpha);
        float w = getWidth() * getScaleX();
        float h = getHeight() * getScaleY();
        // Centres the scaled icon in the unscaled box. For a 64-wide icon at scale 0.7, the width
        // is 44.8 and it is drawn 9.6 in from the left.
        icon.draw(batch, getX() + (getWidth() - w) * 0.5f, getY() + (getHeight() - h) * 0.5f, w, h);
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
