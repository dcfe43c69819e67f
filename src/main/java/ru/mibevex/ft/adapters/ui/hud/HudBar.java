package ru.mibevex.ft.adapters.ui.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A hud bar: an Actor drawing the filled share of its region, full at 1,
 * empty at 0.
 */
public final class HudBar extends Actor {

    private final TextureRegion full;
    private final TextureRegion clipped;
    private float fraction;
    private int clippedWidth = -1;

    public HudBar(TextureRegion region) {
        this.full = region;
        // This is a separate copy, so clipping it never shrinks the full region it is cut from.
        this.clipped = new TextureRegion(region);
    }

    /**
     * Fill the bar so much.
     *
     * @param fraction the filled share, clamped to 0..1
     */
    public void setFraction(float fraction) {
        this.fraction = fraction < 0 ? 0 : fraction > 1 ? 1 : fraction;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (fraction <= 0) {
            return;
        }
        // A 200 wide bar at 0.333 draws 67 pixels. A small share can round to 0, which draws
        // nothing.
        int width = Math.round(getWidth() * fraction);
        if (width <= 0) {
            return;
        }
        // The region is re-cut only when the width or the source texture changes. The initial
        // clippedWidth of -1 forces the first cut.
        if (width != clippedWidth || clipped.getTexture() != full.getTexture()) {
            clipped.setRegion(full, 0, 0, width, full.getRegionHeight());
            clippedWidth = width;
        }
        // The bar is drawn at the clipped width, not stretched, so the fill grows from the left.
        batch.draw(clipped, getX(), getY(), width, getHeight());
    }

}
