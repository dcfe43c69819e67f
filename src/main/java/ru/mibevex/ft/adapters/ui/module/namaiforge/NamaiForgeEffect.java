/*
 * A scene2d actor that loads a Spine skeleton and atlas once the asset source reports their files
 * ready, then loops an idle animation and plays a one-shot forge strike on request. Each act call
 * first polls for the files and loads them, recording a timeout or a read failure, and then steps
 * the animation through advance. play arms the strike, and advance drives its track time by hand
 * up to DURATION, then returns to idle and runs the completion callback once; cancel drops the
 * strike without the callback. draw copies the actor's transform and tint onto the skeleton and
 * restores the batch state afterwards.
 */
package ru.mibevex.ft.adapters.ui.module.namaiforge;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.List;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;

/** Spine-анимация кузницы Намай, вьюха. */
public final class NamaiForgeEffect extends Actor implements Disposable {
    /** Длительность анимации удара forge, в секундах. */
    public static final float DURATION = 1.5f;

    /**
     * Shared path stem: ".json" and ".atlas" are appended to it, and the atlas page images are
     * resolved against the atlas file's folder.
     */
    public static final String PATH = "spine/ui/namaiForge/namaiForge";

    /** Таймаут ожидания файлов анимации, в секундах. */
    private static final float LOAD_TIMEOUT = 20f;

    private final AssetSource source;
    private final SkeletonRenderer renderer = new SkeletonRenderer();
    /**
     * Parsed atlas description, kept between polls so the atlas file is read only once while its
     * page textures are still being waited for.
     */
    private TextureAtlas.TextureAtlasData description;
    private TextureAtlas atlas;
    private Skeleton skeleton;
    private AnimationState state;
    private Animation forge;

    private boolean playing;
    private double elapsed;
    private Runnable completion;

    /**
     * Accumulates only while no skeleton exists and loading has not failed.
     */
    private float loadingTime;
    /**
     * Once set, act never tries to load again.
     */
    private boolean loadFailed;
    /**
     * Marks the timeout and stops its log line from repeating, but polling continues, so files
     * that arrive late still load.
     */
    private boolean timedOut;
    private boolean disposed;

    public NamaiForgeEffect(AssetSource source) {
        this.source = source;
        // Атласы без премультипликации альфы
        renderer.setPremultipliedAlpha(false);
        setTouchable(Touchable.disabled);
    }

    public boolean ready() {
        return skeleton != null && !disposed;
    }

    /** Загрузка упала или не уложилась в таймаут. */
    public boolean failed() {
        return loadFailed || timedOut;
    }

    /** Удар идёт прямо сейчас. */
    public boolean busy() {
        return playing;
    }

    /** Начать удар; completion выполнится по окончании анимации. */
    public boolean play(Runnable complete) {
        // A second call during a strike is refused, so the running strike keeps its callback;
        // before loading it is refused too.
        if (!ready() || playing) {
            return false;
        }
        playing = true;
        elapsed = 0;
        completion = complete;
        // Tracks and pose are reset so the strike starts from the setup pose rather than mixing
        // out of idle, and it is applied at once so the next draw shows its first frame.
        skeleton.setupPose();
        state.clearTracks();
        state.setAnimation(0, forge, false);
        state.apply(skeleton);
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // With no stage, nothing is polled or advanced, so the load timer also pauses while the
        // actor is detached.
        if (disposed || getStage() == null) {
            return;
        }
        float dt = Math.max(0, delta);
        if (skeleton == null && !loadFailed) {
            loadingTime += dt;
            try {
                if (filesReady()) {
                    load();
                    // A load that succeeds after the timeout clears the flag, so failed() becomes
                    // false again.
                    timedOut = false;
                } else if (!timedOut && loadingTime >= LOAD_TIMEOUT) {
                    timedOut = true;
                    Gdx.app.error("namaiForge", "Не загрузилась анимация кузницы Намай");
                }
            } catch (RuntimeException e) {
                loadFailed = true;
                release();
                Gdx.app.error("namaiForge", "Не читается анимация кузницы Намай", e);
            }
        }
        if (skeleton == null) {
            return;
        }
        advance(dt);
    }

    /** Продвинуть удар на delta секунд; по окончании вернуть idle и вызвать completion. */
    void advance(float delta) {
        // Idle runs on the normal state clock.
        if (!playing) {
            state.update(delta);
            skeleton.setupPose();
            state.apply(skeleton);
            return;
        }
        // Clamped so the final step lands exactly on the end, e.g. elapsed 1.4 plus delta 0.2
        // gives 1.5, not 1.6. The track time is then set from elapsed rather than advanced by
        // update.
        elapsed = Math.min(DURATION, elapsed + delta);
        state.update(0);
        state.getTrack(0).setTrackTime((float) elapsed);
        skeleton.setupPose();
        state.apply(skeleton);
        if (elapsed >= DURATION) {
            playing = false;
            // The callback is detached and idle restored before it runs, so a callback that calls
            // play starts a new strike that this step neither resets nor completes.
            Runnable done = completion;
            completion = null;
            skeleton.setupPose();
            state.clearTracks();
            state.setAnimation(0, "idle", true);
            state.apply(skeleton);
            if (done != null) {
                done.run();
            }
        }
    }

    /** Прервать удар без вызова completion и вернуть idle. */
    public void cancel() {
        playing = false;
        completion = null;
        // Before loading there is no state to reset, but the flags are still cleared.
        if (skeleton == null) {
            return;
        }
        skeleton.setupPose();
        state.clearTracks();
        state.setAnimation(0, "idle", true);
        state.apply(skeleton);
    }

    private boolean filesReady() {
        boolean data = source.fileReady(PATH + ".json");
        boolean atlasFile = source.fileReady(PATH + ".atlas");
        // Only the atlas file is needed to read the page list; the JSON readiness joins the result
        // at the end.
        if (!atlasFile) {
            return false;
        }
        if (description == null) {
            FileHandle file = Gdx.files.internal(PATH + ".atlas");
            if (!file.exists()) {
                throw new IllegalStateException("Нет " + PATH + ".atlas");
            }
            description = new TextureAtlas.TextureAtlasData(file, file.parent(), false);
        }
        boolean pages = true;
        for (TextureAtlas.TextureAtlasData.Page page : description.getPages()) {
            // Every page is queried on each poll, with no early exit.
            pages &= source.fileReady(page.textureFile.path());
        }
        return data && pages;
    }

    private void load() {
        FileHandle json = Gdx.files.internal(PATH + ".json");
        if (!json.exists()) {
            throw new IllegalStateException("Нет " + PATH + ".json");
        }
        // Textures opened here but not yet owned by an atlas; if a page is missing or the atlas
        // fails to build, the finally block disposes them. Once the atlas holds them, release
        // frees them through atlas.dispose, so the list is cleared.
        List<Texture> loose = new ArrayList<>();
        try {
            for (TextureAtlas.TextureAtlasData.Page page : description.getPages()) {
                if (!page.textureFile.exists()) {
                    throw new IllegalStateException("Нет " + page.textureFile.path());
                }
                page.texture = SheetTextures.open(page.textureFile.path());
                loose.add(page.texture);
            }
            TextureAtlas loaded = new TextureAtlas();
            loaded.load(description);
            atlas = loaded;
            loose.clear();
            SkeletonData data = new SkeletonJson(atlas).readSkeletonData(json);
            forge = data.findAnimation("forge");
            // advance ends the strike at DURATION whatever the animation's own length is, so the
            // length must match within 0.001 s. idle must exist because every reset selects it by
            // name.
            if (forge == null
                    || Math.abs(forge.getDuration() - DURATION) > 0.001f
                    || data.findAnimation("idle") == null) {
                throw new IllegalStateException("Некорректные анимации кузницы Намай");
            }
            skeleton = new Skeleton(data);
            skeleton.setupPose();
            state = new AnimationState(new AnimationStateData(data));
            state.setAnimation(0, "idle", true);
            state.apply(skeleton);
        } finally {
            for (Texture t : loose) {
                t.dispose();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!ready()) {
            return;
        }
        skeleton.setPosition(getX(), getY());
        skeleton.setScale(getScaleX(), getScaleY());
        // Actor rotation goes onto the root bone, and parentAlpha is multiplied into the skeleton
        // tint.
        skeleton.getRootBone().getPose().setRotation(getRotation());
        skeleton.getColor().set(getColor());
        skeleton.getColor().a *= parentAlpha;
        skeleton.updateWorldTransform(Physics.none);
        // Блендинг и цвет batch восстанавливаются после рендерера, чтобы не задеть дальнейшую отрисовку
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        int srcAlpha = batch.getBlendSrcFuncAlpha();
        int dstAlpha = batch.getBlendDstFuncAlpha();
        float packed = batch.getPackedColor();
        try {
            renderer.draw(batch, skeleton);
        } finally {
            batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
            batch.setPackedColor(packed);
        }
    }

    private void release() {
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        // A null skeleton makes ready() false and stops advance from running.
        skeleton = null;
        state = null;
        forge = null;
        description = null;
    }

    @Override
    public void dispose() {
        // Repeated calls do nothing.
        if (disposed) {
            return;
        }
        disposed = true;
        playing = false;
        completion = null;
        release();
    }
}
