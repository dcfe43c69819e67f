/*
 * Draws a non-interactive loading animation: act accumulates elapsed time, and draw asks
 * LoadingFrames which frame that time maps to and places it by the frame's own offset.
 */
package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.LoadingFrames;

/** Animated loading chibi, each frame placed by its offset from the top-left corner. */
public final class LoadingChibi extends Actor {
    private final LoadingFrames frames;
    private float time;

    public LoadingChibi(LoadingFrames frames) {
        this.frames = frames;
        setSize(frames.width(), frames.height());
        // Touch is disabled, so the animation never takes input from actors beneath it.
        setTouchable(Touchable.disabled);
    }

    @Override public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        if (frames.isEmpty()) return;
        int frame = frames.frameAt(time);
        TextureRegion region = frames.frame(frame);
        if (region == null) return;
        // The batch colour is saved and restored so the alpha tint does not leak into later draws.
        float oldPacked = batch.getPackedColor();
        batch.setColor(1f, 1f, 1f, parentAlpha);
        float x = getX() + frames.offsetX(frame);
        // offsetY is measured down from the top, while scene2d y grows upward. With height 100,
        // offset 10 and region height 30, y = getY() + 60.
        float y = getY() + getHeight() - frames.offsetY(frame) - region.getRegionHeight();
        batch.draw(region, x, y);
        batch.setPackedColor(oldPacked);
    }
}
