/*
 * Plays a frame-by-frame effect from the atlas named in the config, choosing the frame from the
 * elapsed time, the configured frame time and the atlas frame count through AvatarClock. A null
 * config or empty path leaves no atlas, and the actor then draws nothing. Each frame is placed by
 * its own atlas offsets, with the actor position as the top anchor and frames drawn downward from
 * it.
 */
package ru.mibevex.ft.adapters.ui.module.chapter;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;

import ru.mibevex.ft.adapters.ui.avatar.AvatarAtlas;
import ru.mibevex.ft.adapters.ui.avatar.AvatarClock;
import ru.mibevex.ft.domain.entity.EffectConfig;

/**
 * Покадровый эффект: кадры из AvatarAtlas, смена по AvatarClock с задержкой кадра из конфига.
 */
final class EffectActor extends Actor implements Disposable {

    private final AvatarAtlas atlas;
    private final int frameTime;
    /**
     * Seconds summed from act deltas since creation.
     */
    private float elapsed;

    EffectActor(EffectConfig config) {
        this.atlas = config != null && !config.path().isEmpty()
                ? AvatarAtlas.load(config.path()) : null;
        // A null config gives frame time 0, though no atlas is loaded then anyway.
        this.frameTime = config == null ? 0 : config.frameTime();
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // An empty atlas has no frame to index, so nothing is drawn.
        if (atlas == null || atlas.frameCount() == 0) return;
        int frame = AvatarClock.frameAt(elapsed, frameTime, atlas.frameCount());
        TextureRegion region = atlas.frame(frame);
        // A missing region for the chosen frame skips drawing for this frame.
        if (region == null) return;
        // Оффсет по y смотрит вниз, оси сцены — вверх.
        batch.draw(region, getX() + atlas.offsetX(frame),
                getY() - atlas.offsetY(frame) - region.getRegionHeight());
    }

    @Override
    public void dispose() {
        // The atlas is loaded per actor, so each actor releases its own.
        if (atlas != null) atlas.dispose();
    }
}
