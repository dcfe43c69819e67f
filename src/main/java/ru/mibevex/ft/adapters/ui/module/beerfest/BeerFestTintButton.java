/*
 * Draws one image as a clickable actor that runs a callback on click. While pressed it darkens the
 * image and drops it one pixel. While hovered but not pressed it adds a warm additive overlay. The
 * ClickListener tracks press and hover state, and draw reads that state each frame.
 */
package ru.mibevex.ft.adapters.ui.module.beerfest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A pack image drawn with press feedback (darker shade + 1px drop) and an additive warm hover highlight. */
final class BeerFestTintButton extends Actor {
    /**
     * RGB multiplier while pressed, so a white tint becomes 0.8 grey.
     */
    private static final float PRESSED_SHADE = 0.8f;
    /**
     * Hover overlay colour, added on top of the base image rather than mixed with it.
     */
    private static final float OVER_R = 70f / 256f;
    private static final float OVER_G = 60f / 256f;
    private static final float OVER_B = 24f / 256f;

    private final Drawable image;
    private final ClickListener click;

    BeerFestTintButton(Drawable image, Runnable action) {
        this.image = image;
        this.click = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        };
        addListener(click);
        // The initial size is the drawable's minimum size, so the art is drawn 1:1 unless the
        // caller resizes the actor.
        setSize(image.getMinWidth(), image.getMinHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // Combining actor and parent alpha makes both passes fade with the parent.
        float a = color.a * parentAlpha;
        boolean pressed = click.isVisualPressed();
        float shade = pressed ? PRESSED_SHADE : 1f;
        float y = pressed ? getY() - 1f : getY();

        batch.setColor(color.r * shade, color.g * shade, color.b * shade, a);
        image.draw(batch, getX(), y, getWidth(), getHeight());

        if (click.isOver() && !pressed) {
            // The current blend function is saved so it can be restored after the additive pass.
            int src = batch.getBlendSrcFunc();
            int dst = batch.getBlendDstFunc();
            // SRC_ALPHA, ONE adds overlay colour times alpha onto the pixels already drawn,
            // brightening the image.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.setColor(OVER_R, OVER_G, OVER_B, a);
            image.draw(batch, getX(), y, getWidth(), getHeight());
            batch.setBlendFunction(src, dst);
        }
        // Resetting the batch colour keeps the tint off whatever the batch draws next.
        batch.setColor(Color.WHITE);
    }
}
