package ru.mibevex.ft.adapters.ui.window;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/** A bar that reveals its texture instead of stretching it.
 *
 * <p>An inner region's width tracks the value, so the texture is cut, never compressed. */
public final class ClippedFill extends Image {
    private final TextureRegion full, clipped;
    private final float fullWidth;
    private float ratio = 1;

    public ClippedFill(final TextureRegion full) {
        // A copy, so that cutting clipped never alters the caller's region.
        super(new TextureRegionDrawable(new TextureRegion(full)));
        this.full = full;
        clipped = ((TextureRegionDrawable) getDrawable()).getRegion();
        // Read once here; later changes to full's width are not followed.
        fullWidth = full.getRegionWidth();
        setTouchable(Touchable.disabled);
    }

    public float fullWidth() {
        return fullWidth;
    }

    public void ratio(final float ratio) {
        // Clamped to 0..1. Until this is first called, the copy shows the whole region, which
        // matches ratio 1.
        this.ratio = Math.min(1, Math.max(0, ratio));
        apply();
    }

    private void apply() {
        // Rounded once and used for both the region and the actor.
        final int width = Math.round(fullWidth * ratio);
        clipped.setRegion(full, 0, 0, width, full.getRegionHeight());
        setWidth(width);
        // A zero-width bar is hidden rather than drawn empty.
        setVisible(width > 0);
    }

    /** The region is cut again when the source texture has changed. */
    @Override
    public void draw(final Batch batch, final float alpha) {
        // Reference comparison: a new texture behind full makes clipped cut again from it.
        if (clipped.getTexture() != full.getTexture()) apply();
        super.draw(batch, alpha);
    }
}
