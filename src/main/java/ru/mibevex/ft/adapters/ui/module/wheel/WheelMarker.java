/*
 * Draws the wheel's pointer as a square, non-interactive actor that loops two texture frames from
 * the pack. act accumulates elapsed time and draw turns it into a frame index, so the animation
 * moves only while the stage calls act.
 */
package ru.mibevex.ft.adapters.ui.module.wheel;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.UiSkin;

final class WheelMarker extends Actor {

    private static final int FRAMES = 2;
    private static final float FRAME_TIME = 1.0f / 24f;

    private final UiSkin ui;
    private final String pack;
    private float elapsed;

    WheelMarker(UiSkin ui, String pack, float size) {
        this.ui = ui;
        this.pack = pack;
        this.setSize(size, size);
        this.setTouchable(Touchable.disabled);
    }

    void centerOn(float centerX, float centerY) {
        // Rounds the corner to whole pixels so the sprite stays sharp for any center.
        this.setPosition(Math.round(centerX - this.getWidth() * 0.5f), Math.round(centerY - this.getHeight() * 0.5f));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.elapsed += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // At 24 frames per second, elapsed 0.05 gives 1.2 and so frame 1, while 0.09 gives 2.16
        // and wraps to frame 0.
        int frame = (int) (this.elapsed / FRAME_TIME) % FRAMES;
        TextureRegion region = this.ui.region(this.pack, "marker-" + frame);
        if (region == null) return;
        // The batch tint carries the actor's fade and is reset to opaque white afterwards so later
        // draws are not dimmed.
        batch.setColor(1f, 1f, 1f, this.getColor().a * parentAlpha);
        batch.draw(region, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
