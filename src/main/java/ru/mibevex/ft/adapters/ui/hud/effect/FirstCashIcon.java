/*
 * Plays a looping Spine animation for an icon, loaded lazily once the `AssetSource` reports that
 * the JSON, the atlas and every atlas page texture are ready. Each frame, `act` polls readiness,
 * loads the skeleton once, then advances `AnimationState` and applies it. `drawable()` returns a
 * `Drawable` that draws the skeleton scaled into its bounds, or the static fallback whenever no
 * skeleton exists. A load exception sets `failed`, releases what was built and stops further
 * attempts. Waiting past the timeout logs one error but keeps polling.
 */
package ru.mibevex.ft.adapters.ui.hud.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.adapters.ui.UiLayout;
import ru.mibevex.ft.boundary.platform.AssetSource;

/**
 * Spine-анимация иконки первого пополнения с отдельным загрузчиком и lifecycle.
 * Пока файлы анимации не готовы, рисуется обычный статический drawable.
 */
public final class FirstCashIcon implements Disposable {

    public static final String PATH = "spine/ui/firstcash_icon/firstcash_icon";

    /**
     * Seconds of accumulated `elapsed` before the single "not loaded" error is logged.
     */
    private static final float LOAD_TIMEOUT = 20f;

    private final SkeletonRenderer renderer = new SkeletonRenderer();
    private final AssetSource source;
    private final UiLayout.Sprite sprite;

    private TextureAtlas atlas;
    /**
     * Parsed atlas description, kept between polls so the `.atlas` file is read only once.
     */
    private TextureAtlas.TextureAtlasData description;
    private Skeleton skeleton;
    private AnimationState state;
    private float elapsed;
    /**
     * Set after the timeout message is logged, so it appears at most once.
     */
    private boolean warned;
    /**
     * Once set, `act` no longer tries to load, and the fallback stays in use.
     */
    private boolean failed;

    public FirstCashIcon(AssetSource source, UiLayout.Sprite sprite) {
        this.source = source;
        this.sprite = sprite;
        this.renderer.setPremultipliedAlpha(false);
    }

    public Drawable drawable(Drawable fallback, boolean lowered) {
        return new BaseDrawable(fallback) {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                if (skeleton == null) {
                    fallback.draw(batch, x, y, width, height);
                    return;
                }
                // Scales relative to the layout sprite size; a sprite 100 wide drawn 50 wide gives
                // `scaleX` 0.5.
                float scaleX = width / sprite.width();
                float scaleY = height / sprite.height();
                skeleton.setScale(scaleX, scaleY);
                // The sprite offsets and height are in unscaled units, so they are multiplied by
                // the scale. `lowered` shifts the skeleton 5 unscaled units down.
                skeleton.setPosition(
                        x - sprite.offsetX() * scaleX,
                        y + (sprite.height() + sprite.offsetY() - (lowered ? 5f : 0f)) * scaleY
                );
                // Copies the batch tint so alpha fades applied to the drawable also reach the
                // skeleton.
                skeleton.getColor().set(batch.getColor());
                skeleton.updateWorldTransform(Physics.none);

                // Рендерер меняет blend-функции batch — возвращаем прежние.
                int src = batch.getBlendSrcFunc();
                // Saves all four blend factors so that, even if `renderer.draw` throws, the
                // `finally` block restores them for later batch draws.
                int dst = batch.getBlendDstFunc();
                int srcAlpha = batch.getBlendSrcFuncAlpha();
                int dstAlpha = batch.getBlendDstFuncAlpha();
                try {
                    renderer.draw(batch, skeleton);
                } finally {
                    batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
                }
            }
        };
    }

    public void act(float delta) {
        elapsed += delta;
        // Loading is attempted only while nothing is loaded and no earlier attempt has failed.
        if (skeleton == null && !failed) {
            try {
                if (ready()) {
                    // Passes the time before this frame because `state.update(delta)` below adds
                    // `delta` again. For example, if loading happens at `elapsed` 3.0 with `delta`
                    // 0.016, the track starts at 2.984 and ends this frame at 3.0.
                    load(elapsed - delta);
                } else if (!warned && elapsed >= LOAD_TIMEOUT) {
                    // Only the message is one-shot; readiness is still checked on later frames.
                    warned = true;
                    Gdx.app.error("hud", "Не загрузилась анимация первого пополнения");
                }
            } catch (RuntimeException e) {
                // Any exception from reading the files ends attempts for good, and `dispose` drops
                // the partial atlas, skeleton and state.
                failed = true;
                dispose();
                Gdx.app.error("hud", "Не читается анимация первого пополнения", e);
            }
        }
        if (state != null) {
            state.update(delta);
            state.apply(skeleton);
        }
    }

    private boolean ready() {
        // The JSON state is read before the atlas check, but both must be ready before true is
        // returned.
        boolean json = source.fileReady(PATH + ".json");
        if (!source.fileReady(PATH + ".atlas")) {
            return false;
        }
        // The description can only be parsed once the `.atlas` file itself is ready, which the
        // check above guarantees.
        if (description == null) {
            FileHandle atlasFile = Gdx.files.internal(PATH + ".atlas");
            description = new TextureAtlas.TextureAtlasData(atlasFile, atlasFile.parent(), false);
        }
        boolean textures = true;
        for (TextureAtlas.TextureAtlasData.Page page : description.getPages()) {
            // `&=` keeps the loop going over every page instead of stopping at the first one that
            // is not ready.
            textures &= source.fileReady(page.textureFile.path());
        }
        return json && textures;
    }

    private void load(float startTime) {
        // Textures are opened into the description pages first; `atlas.load` then builds regions
        // from those pages.
        atlas = new TextureAtlas();
        try {
            for (TextureAtlas.TextureAtlasData.Page page : description.getPages()) {
                page.texture = SheetTextures.open(page.textureFile.path());
            }
            atlas.load(description);
        } catch (RuntimeException e) {
            // Disposes the textures opened before the failure and clears them from the reused
            // description, then rethrows so `act` marks the load as failed.
            for (TextureAtlas.TextureAtlasData.Page page : description.getPages()) {
                if (page.texture != null) {
                    page.texture.dispose();
                    page.texture = null;
                }
            }
            atlas = null;
            throw e;
        }
        // Skeleton data is read through the loaded atlas; an exception here reaches `act`, which
        // disposes the atlas.
        SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(PATH + ".json"));
        skeleton = new Skeleton(data);
        skeleton.setupPose();
        state = new AnimationState(new AnimationStateData(data));
        // Track 0 loops the animation named "effect"; the JSON must contain it.
        AnimationState.TrackEntry track = state.setAnimation(0, "effect", true);
        // Clamped at zero so the first-frame case, where `elapsed` − `delta` is 0, cannot produce
        // a negative start time.
        track.setTrackTime(Math.max(0f, startTime));
    }

    @Override
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        // With `skeleton` null, every drawable from `drawable()` falls back to its static image.
        state = null;
        skeleton = null;
    }
}
