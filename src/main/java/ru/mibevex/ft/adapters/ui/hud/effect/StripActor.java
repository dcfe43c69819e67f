/*
 * Reads the frame count, size and offsets of a named strip from the pack layout once, at
 * construction. act accumulates elapsed time, and draw derives the frame index from that time and
 * looks up the matching region by name on every draw. duration and finished let an owner such as
 * MoneyFly chain strips one after another.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ru.mibevex.ft.adapters.ui.UiAssets;
import ru.mibevex.ft.adapters.ui.UiLayout;

/**
 * Frame animation from the regions {@code <name>-<i>} of a pack.
 * Each strip carries its own frame size and offsets from the pack layout.
 * Plays once or loops; a one-shot strip stops drawing after its last frame.
 */
public class StripActor extends Actor {

    /**
     * Pack used by the package-private constructor.
     */
    static final String PACK = "common";
    /**
     * 24 frames per second; for example, a 12-frame strip lasts 0.5 s.
     */
    static final float FRAME_TIME = 1f / 24f;

    private final UiAssets assets;
    private final String pack;
    private final String name;
    private final boolean loop;
    private final int frames;
    private final float offsetX;
    private final float offsetY;
    private float elapsed;

    StripActor(final UiAssets assets, final String name, final boolean loop) {
        this(assets, PACK, name, loop);
    }

    public StripActor(final UiAssets assets, final String pack, final String name, final boolean loop) {
        this.assets = assets;
        this.pack = pack;
        this.name = name;
        this.loop = loop;

        final UiLayout.Sprite geometry = assets.layout(pack).sprite(name);
        // At least one frame, so the duration is positive and the modulo in draw never divides by
        // zero.
        this.frames = Math.max(1, geometry.frames());
        this.offsetX = geometry.offsetX();
        this.offsetY = geometry.offsetY();
        setSize(geometry.width(), geometry.height());
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        elapsed += delta;
    }

    float duration() {
        return frames * FRAME_TIME;
    }

    boolean finished() {
        // A looping strip never reports itself finished.
        return !loop && elapsed >= duration();
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        int frame = (int) (elapsed / FRAME_TIME);
        // For example, elapsed 0.5 s with 6 frames gives frame 12, which wraps to frame 0.
        if (loop) frame %= frames;
        else if (frame >= frames) return;

        final TextureRegion region = assets.region(pack, name + "-" + frame);
        // A missing frame region is skipped silently for that draw.
        if (region == null) return;

        batch.setColor(1, 1, 1, getColor().a * parentAlpha);

        // offsetY is subtracted, so it is measured downward from the actor's y. The region height
        // is subtracted as well, so that point marks the region's top edge.
        batch.draw(region, getX() + offsetX, getY() - offsetY - region.getRegionHeight());

        // The tint is reset so later draws on the shared batch are not faded.
        batch.setColor(1, 1, 1, 1);
    }
}
