/*
 * Loads Spine skeletons for a fixed set of battle avatars and draws them on the battle map,
 * keeping one Entry per avatar. start() marks entries active from clip paths of the form
 * "avatar/<avatar>/<clip>" and returns every other path. step(), called each frame, loads active
 * entries through their loader, with AssetRetry deciding when an attempt may run.
 * total/done/remaining report progress, and limitReached() marks slow entries late so that
 * fallbackTracks() can swap in idle paths. A Figure ties one hero to an entry: it builds its
 * Skeleton and AnimationState on first use, places them and draws through the Painter, and every
 * batch state is restored afterwards.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.TwoColorPolygonBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.assets.AssetRetry;
import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.AvatarAction;
import ru.mibevex.ft.domain.entity.AvatarConfig;

/**
 * Spine-аватары героев на боевой карте.
 */
final class BattleAvatarSpine implements Disposable {

    /**
     * Same value directory("zhouge") builds, which is also the zhouge entry's path key.
     */
    static final String PATH = "spine/avatar/zhouge/";
    static final String MIRA_PATH = "spine/avatar/morenmila/";
    /**
     * Same value the zhouge entry's idlePath() returns.
     */
    static final String IDLE_PATH = "avatar/zhouge/xianzhi";

    private static final String SOLAR_MASK = "solar-mask";
    /** Масштаб скелета solar-mask на боевой карте. */
    private static final float SOLAR_MASK_SCALE = 0.090070926f;

    /**
     * Order matters: the map constructor adds entries in this order and clip() tests prefixes in
     * it; avatars not listed here are never recognised.
     */
    private static final String[] AVATARS = {"zhouge", "morenmila", "rufus", SOLAR_MASK};
    /**
     * Clip names accepted after the avatar prefix; load() rejects a skeleton missing any of them,
     * after alias() renaming.
     */
    private static final String[] CLIPS = {"xianzhi", "pugong", "shouji", "jigong", "shifa"};

    /**
     * Scanned in order by entry(), so the first entry whose prefix matches wins.
     */
    private final List<Entry> entries = new ArrayList<>();
    private final Painter painter;
    private boolean disposed;

    /**
     * Default set of four avatars read from assets; the third Loader argument is the base file
     * name inside the avatar directory, so rufus reads spine/avatar/rufus/Rufus.atlas and
     * Rufus.json.
     */
    BattleAvatarSpine(AssetSource assets) {
        this.painter = new Renderer();
        entries.add(new Entry("zhouge", new Loader(assets)));
        entries.add(new Entry("morenmila", new Loader(assets, "morenmila", "mira")));
        entries.add(new Entry("rufus", new Loader(assets, "rufus", "Rufus")));
        entries.add(new Entry(SOLAR_MASK, new Loader(assets, SOLAR_MASK, SOLAR_MASK)));
    }

    BattleAvatarSpine(AtlasWaitList.Host<Resources> loader) {
        this(loader, new Renderer());
    }

    BattleAvatarSpine(AtlasWaitList.Host<Resources> loader, Painter painter) {
        this(Collections.singletonMap("zhouge", loader), painter);
    }

    /**
     * Only avatars in AVATARS that have a non-null loader get an entry; other map keys are
     * ignored, and paths of skipped avatars later count as non-Spine paths.
     */
    BattleAvatarSpine(Map<String, AtlasWaitList.Host<Resources>> loaders, Painter painter) {
        this.painter = painter;
        for (String avatar : AVATARS) {
            AtlasWaitList.Host<Resources> loader = loaders.get(avatar);
            if (loader != null) {
                entries.add(new Entry(avatar, loader));
            }
        }
    }

    /**
     * Returns the skeleton animation name or null; "avatar/rufus/pugong" gives "handAttack", while
     * "avatar/rufus/pugong/x" or an unknown clip gives null, because the remainder must equal a
     * CLIPS item exactly.
     */
    static String clip(String path) {
        if (path == null) {
            return null;
        }
        for (String avatar : AVATARS) {
            String prefix = "avatar/" + avatar + "/";
            if (!path.startsWith(prefix)) {
                continue;
            }
            String clip = path.substring(prefix.length());
            for (String item : CLIPS) {
                if (item.equals(clip)) {
                    return alias(avatar, clip);
                }
            }
        }
        return null;
    }

    /**
     * solar-mask lives under spine/mob/, every other avatar under spine/avatar/.
     */
    private static String directory(String avatar) {
        return (SOLAR_MASK.equals(avatar) ? "spine/mob/" : "spine/avatar/") + avatar + "/";
    }

    /**
     * Only solar-mask and rufus are renamed; for them any clip other than the first three named
     * falls to the last branch, so "jigong" and "shifa" both become "attack_2" or "bornSkill".
     */
    static String alias(String avatar, String clip) {
        if (SOLAR_MASK.equals(avatar)) {
            if ("xianzhi".equals(clip)) {
                return "idle";
            }
            if ("pugong".equals(clip)) {
                return "attack";
            }
            return "shouji".equals(clip) ? "hurt" : "attack_2";
        }
        if (!"rufus".equals(avatar)) {
            return clip;
        }
        if ("xianzhi".equals(clip)) {
            return "waridle";
        }
        if ("pugong".equals(clip)) {
            return "handAttack";
        }
        return "shouji".equals(clip) ? "hurt" : "bornSkill";
    }

    /**
     * The path must first be a recognised clip, then the first entry with a matching avatar prefix
     * is used; null if that avatar has no entry.
     */
    private Entry entry(String path) {
        if (clip(path) == null) {
            return null;
        }
        for (Entry entry : entries) {
            if (path.startsWith("avatar/" + entry.avatar + "/")) {
                return entry;
            }
        }
        return null;
    }

    /** Сбрасывает прежние каналы, включает запрошенные и возвращает пути, не относящиеся к каналам. */
    List<String> start(List<String> paths) {
        // Every call starts from nothing, so channels missing from the new list stop loading.
        for (Entry entry : entries) {
            entry.active = false;
        }
        List<String> fallback = new ArrayList<String>();
        for (String path : paths) {
            Entry entry = entry(path);
            if (entry != null) {
                // After dispose() Spine paths are still recognised, so they stay out of the
                // fallback list, but their entries stay inactive.
                if (!disposed) {
                    entry.active = true;
                }
            } else {
                fallback.add(path);
            }
        }
        return fallback;
    }

    /**
     * Заменяет Spine-пути списка общими idle-путями для тех каналов,
     * скелет которых ещё недоступен.
     */
    List<String> fallbackTracks(List<String> paths) {
        // Non-Spine paths come first, then one idle path per unavailable channel in first-seen
        // order; for ["avatar/zhouge/pugong", "x", "avatar/zhouge/xianzhi"] with zhouge not loaded
        // the result is ["x", "avatar/zhouge/xianzhi"].
        List<String> result = new ArrayList<String>();
        // A set, so several clips of one avatar add its idle path once.
        Set<Entry> channels = new LinkedHashSet<Entry>();
        for (String path : paths) {
            Entry entry = entry(path);
            if (entry != null) {
                channels.add(entry);
            } else {
                result.add(path);
            }
        }
        for (Entry entry : channels) {
            if (!entry.available()) {
                result.add(entry.idlePath());
            }
        }
        return result;
    }

    void step() {
        step(TimeUtils.millis());
    }

    void step(long now) {
        for (Entry entry : entries) {
            step(entry, now);
        }
    }

    private void step(Entry entry, long now) {
        // failed is not checked here, so a failed load can be retried when AssetRetry allows it,
        // and a later success clears failed.
        if (disposed || !entry.active || entry.resources != null || !entry.retries.begin(entry.path, now)) {
            return;
        }
        try {
            // Files not yet present end this attempt through the same succeeded call as a load,
            // not through failed.
            if (!entry.loader.ready(entry.path)) {
                entry.retries.succeeded(entry.path);
                return;
            }
            Resources loaded = entry.loader.load(entry.path);
            // A null or empty result is released and turned into an exception, so it takes the
            // same failure path as a read error.
            if (loaded == null || entry.loader.isEmpty(loaded)) {
                if (loaded != null) {
                    entry.loader.dispose(loaded);
                }
                throw new IllegalStateException("пустой боевой скелет " + entry.path);
            }
            entry.resources = loaded;
            entry.failed = false;
            entry.retries.succeeded(entry.path);
        } catch (RuntimeException ex) {
            entry.failed = true;
            // Clears the loader's cached atlas description and unreadable flag so the next attempt
            // parses the atlas file again.
            if (entry.loader instanceof Loader) {
                ((Loader) entry.loader).reset();
            }
            entry.retries.failed(entry.path, now);
            entry.loader.error("Боевой аватар Spine не прочитан: " + ex.getMessage());
        }
    }

    /**
     * True while any active entry is neither loaded, late nor failed.
     */
    boolean waiting() {
        return remaining() > 0;
    }

    boolean fallbackNeeded() {
        for (Entry entry : entries) {
            if (entry.fallbackNeeded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when no entry is active; otherwise true only when every active entry is loaded and not
     * failed.
     */
    boolean available() {
        boolean active = false;
        for (Entry entry : entries) {
            if (!entry.active) {
                continue;
            }
            active = true;
            if (!entry.available()) {
                return false;
            }
        }
        return active && !disposed;
    }

    /**
     * Late entries drop out of remaining() and report fallbackNeeded(); late is not reset anywhere
     * in this class.
     */
    void limitReached() {
        for (Entry entry : entries) {
            if (entry.waiting()) {
                entry.late = true;
            }
        }
    }

    int total() {
        int result = 0;
        for (Entry entry : entries) {
            if (entry.active) {
                result++;
            }
        }
        return result;
    }

    /**
     * Active entries that are loaded, failed or late; with three active, one loaded, one late and
     * one waiting, total 3 minus remaining 1 gives 2.
     */
    int done() {
        return total() - remaining();
    }

    int remaining() {
        int result = 0;
        for (Entry entry : entries) {
            if (entry.waiting()) {
                result++;
            }
        }
        return result;
    }

    Figure figure(AvatarConfig config) {
        // The entry is chosen by the hero's war-idle path; null for a null config or a path
        // outside the known avatars.
        Entry entry = config == null ? null : entry(config.warIdle().path());
        return entry == null ? null : new Figure(entry);
    }

    /** Скорость клипа: FPS действия относительно FPS скелета. */
    static float timeScale(AvatarAction action, float stepRate) {
        // A non-positive rate freezes the clip; action fps 12 at rate 24 gives 0.5, and with no
        // fps a 50 ms frame time at rate 24 gives 1000 / 1200, about 0.83.
        if (stepRate <= 0f) {
            return 0f;
        }
        if (action.fps() > 0f) {
            return action.fps() / stepRate;
        }
        return action.frameTime() > 0 ? 1000f / (action.frameTime() * stepRate) : 0f;
    }

    /** Экранный y растет вниз, Spine — вверх. */
    static void place(Skeleton skeleton, int mapHeight, float x, float y, boolean flipped) {
        place(skeleton, mapHeight, x, y, flipped, 1f);
    }

    /**
     * A negative x scale mirrors the skeleton; with mapHeight 600 a screen y of 100 becomes 500;
     * the world transform is updated so bounds and drawing see the new position.
     */
    private static void place(
            Skeleton skeleton, int mapHeight, float x, float y, boolean flipped, float scale) {
        skeleton.setScale(flipped ? -scale : scale, scale);
        skeleton.setPosition(x, mapHeight - y);
        skeleton.updateWorldTransform(Physics.none);
    }

    private boolean drawSkeleton(Batch batch, Skeleton skeleton, Entry entry) {
        // Batch state is captured before the painter runs because Renderer ends and restarts the
        // batch; the colour goes into floats because the batch may hand back its own live Color.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        int srcAlpha = batch.getBlendSrcFuncAlpha();
        int dstAlpha = batch.getBlendDstFuncAlpha();
        boolean drawing = batch.isDrawing();
        ShaderProgram shader = batch.getShader();
        Color color = batch.getColor();
        float r = color.r;
        float g = color.g;
        float b = color.b;
        float a = color.a;
        try {
            painter.draw(batch, skeleton);
            return true;
        } catch (RuntimeException ex) {
            // Ошибка рендера отключает только этот канал.
            disable(entry, ex);
            return false;
        } finally {
            // Восстанавливаем всё состояние батча карты: режим, шейдер, цвет и смешивание.
            if (batch.isDrawing() != drawing) {
                // Only the begin/end mode that differs from the start is corrected, so a balanced
                // painter causes no extra flush.
                if (drawing) {
                    batch.begin();
                } else {
                    batch.end();
                }
            }
            if (batch.getShader() != shader) {
                batch.setShader(shader);
            }
            batch.setColor(r, g, b, a);
            batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
        }
    }

    /**
     * Only the first failure of an entry is logged; resources stay set, so step() does not reload
     * it and the channel stays off.
     */
    private void disable(Entry entry, RuntimeException ex) {
        if (!entry.failed) {
            entry.loader.error("Боевой аватар Spine не рисуется: " + ex.getMessage());
        }
        entry.failed = true;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        for (Entry entry : entries) {
            if (entry.resources != null) {
                entry.loader.dispose(entry.resources);
            }
            entry.resources = null;
            entry.active = false;
            entry.retries.clear();
        }
        painter.dispose();
    }

    /** Атлас и данные скелета одного аватара. */
    static final class Resources {

        final TextureAtlas atlas;
        final SkeletonData data;
        final float fps;

        Resources(TextureAtlas atlas, SkeletonData data) {
            this.atlas = atlas;
            this.data = data;
            // Falls back to 24 when the data is missing or its fps is not positive; it serves as
            // the step rate in timeScale().
            this.fps = data != null && data.getFps() > 0f ? data.getFps() : 24f;
        }

        void dispose() {
            // Only the atlas is released; it owns the page textures loaded into it.
            if (atlas != null) {
                atlas.dispose();
            }
        }
    }

    /**
     * Reads atlas and skeleton JSON from internal files and asks AssetSource whether they are
     * ready.
     */
    static final class Loader implements AtlasWaitList.Host<Resources> {

        private final AssetSource assets;
        private final String avatar;
        private final String directory;
        private final String name;
        /**
         * Parsed atlas kept between ready() and load(); unreadable stops repeated parsing until
         * reset().
         */
        private TextureAtlasData described;
        private boolean unreadable;

        Loader(AssetSource assets) {
            this(assets, "zhouge", "zhouge");
        }

        Loader(AssetSource assets, String avatar, String name) {
            this.assets = assets;
            this.avatar = avatar;
            this.directory = BattleAvatarSpine.directory(avatar);
            this.name = name;
        }

        void reset() {
            described = null;
            unreadable = false;
        }

        @Override
        public boolean ready(String path) {
            boolean json = assets.fileReady(directory + name + ".json");
            if (!assets.fileReady(directory + name + ".atlas")) {
                return false;
            }
            TextureAtlasData data = describe();
            if (data == null) {
                return json;
            }
            boolean pages = true;
            for (TextureAtlasData.Page page : data.getPages()) {
                pages &= assets.fileReady(page.textureFile.path());
            }
            return json && pages;
        }

        /**
         * A parse error is swallowed and recorded as unreadable, and null is returned.
         */
        private TextureAtlasData describe() {
            if (described != null || unreadable) {
                return described;
            }
            try {
                FileHandle atlas = Gdx.files.internal(directory + name + ".atlas");
                if (!atlas.exists()) {
                    throw new IllegalStateException("нет атласа " + atlas.path());
                }
                described = new TextureAtlasData(atlas, atlas.parent(), false);
            } catch (RuntimeException ex) {
                unreadable = true;
            }
            return described;
        }

        @Override
        public Resources load(String path) {
            TextureAtlasData data = describe();
            if (data == null) {
                throw new IllegalStateException("нет атласа " + directory);
            }
            List<Texture> textures = new ArrayList<Texture>();
            TextureAtlas atlas = null;
            boolean completed = false;
            try {
                for (TextureAtlasData.Page page : data.getPages()) {
                    page.texture = SheetTextures.open(page.textureFile.path());
                    textures.add(page.texture);
                }
                atlas = new TextureAtlas();
                atlas.load(data);
                // From here the atlas owns the textures, so the list is emptied to keep a later
                // failure from disposing them a second time.
                textures.clear();
                SkeletonData model = new SkeletonJson(atlas).readSkeletonData(
                        Gdx.files.internal(directory + name + ".json"));
                for (String clip : CLIPS) {
                    if (model.findAnimation(alias(avatar, clip)) == null) {
                        throw new IllegalStateException("у боевого аватара нет " + clip);
                    }
                }
                Resources resources = new Resources(atlas, model);
                completed = true;
                return resources;
            } finally {
                if (!completed) {
                    if (atlas != null) {
                        atlas.dispose();
                    }
                    for (Texture texture : textures) {
                        texture.dispose();
                    }
                }
                // Cleared on success and on failure, so the next ready()/load() parses afresh
                // instead of reusing pages whose texture fields this call set.
                described = null;
            }
        }

        @Override
        public Resources empty() {
            return new Resources(null, null);
        }

        @Override
        public boolean isEmpty(Resources resources) {
            return resources.data == null;
        }

        @Override
        public void dispose(Resources resources) {
            resources.dispose();
        }

        @Override
        public void error(String message) {
            // Logged under the "battle" tag only when an application is present; otherwise the
            // message is dropped.
            if (Gdx.app != null) {
                Gdx.app.error("battle", message);
            }
        }
    }

    /**
     * Draws one posed skeleton onto the map batch; the constructors accept a substitute
     * implementation.
     */
    interface Painter extends Disposable {
        void draw(Batch batch, Skeleton skeleton);
    }

    /**
     * Load and use state of one avatar; path is the avatar directory and serves as the key for the
     * loader and for retries.
     */
    private final class Entry {

        final String avatar;
        final String path;
        final AtlasWaitList.Host<Resources> loader;
        final AssetRetry retries = new AssetRetry();
        Resources resources;
        boolean active;
        boolean failed;
        boolean late;

        Entry(String avatar, AtlasWaitList.Host<Resources> loader) {
            this.avatar = avatar;
            this.path = BattleAvatarSpine.directory(avatar);
            this.loader = loader;
        }

        /**
         * For an active entry exactly one of available(), waiting() and fallbackNeeded() holds.
         */
        boolean available() {
            return !disposed && resources != null && !failed;
        }

        boolean waiting() {
            return active && !available() && !late && !failed;
        }

        boolean fallbackNeeded() {
            return active && !available() && (late || failed);
        }

        String idlePath() {
            // solar-mask falls back to another avatar's idle clip; every other avatar uses its own
            // "xianzhi".
            return SOLAR_MASK.equals(avatar) ? "avatar/emoxinzangzhang/xianzhi" : "avatar/" + avatar + "/xianzhi";
        }
    }

    /**
     * Draws through Spine's SkeletonRenderer with non-premultiplied alpha.
     */
    private static final class Renderer implements Painter {

        private final SkeletonRenderer renderer = new SkeletonRenderer();
        private TwoColorPolygonBatch polygons;

        Renderer() {
            renderer.setPremultipliedAlpha(false);
        }

        @Override
        public void draw(Batch batch, Skeleton skeleton) {
            // The polygon batch is created on first draw and kept until dispose().
            if (polygons == null) {
                polygons = new TwoColorPolygonBatch();
            }
            boolean drawing = batch.isDrawing();
            // The map batch is ended because two batches cannot draw at once; the matrices are
            // copied so the skeleton lands in the same coordinate space.
            if (drawing) {
                batch.end();
            }
            polygons.setProjectionMatrix(batch.getProjectionMatrix());
            polygons.setTransformMatrix(batch.getTransformMatrix());
            try {
                polygons.begin();
                renderer.draw(polygons, skeleton);
            } finally {
                // Закрываем полигональный батч и возвращаем батч карты даже при ошибке Spine.
                if (polygons.isDrawing()) {
                    polygons.end();
                }
                if (drawing && !batch.isDrawing()) {
                    batch.begin();
                }
            }
        }

        @Override
        public void dispose() {
            if (polygons != null) {
                polygons.dispose();
            }
            // Nulled so a later draw creates a new batch.
            polygons = null;
        }
    }

    /**
     * One hero's animated figure; it stores the chosen action and elapsed time, and its skeleton
     * and state are built lazily.
     */
    final class Figure {

        private final Entry entry;
        private final Vector2 boundsPosition = new Vector2();
        private final Vector2 boundsSize = new Vector2();
        private final FloatArray vertices = new FloatArray();
        private AvatarAction action;
        private String animation;
        private boolean loop;
        private float elapsed;
        private Skeleton skeleton;
        private AnimationState state;

        Figure(Entry entry) {
            this.entry = entry;
        }

        String idlePath() {
            return entry.idlePath();
        }

        boolean play(AvatarAction next, boolean loop) {
            // Accepts only a path belonging to this figure's own avatar; a zhouge figure rejects
            // "avatar/rufus/pugong" and returns false.
            String clip = next == null || entry(next.path()) != entry ? null : clip(next.path());
            if (clip == null) {
                return false;
            }
            action = next;
            animation = clip;
            this.loop = loop;
            elapsed = 0f;
            // Without a built state the new track is applied later, when prepare() creates the
            // skeleton.
            if (state != null && entry.available()) {
                try {
                    setTrack();
                } catch (RuntimeException ex) {
                    disable(entry, ex);
                }
            }
            return true;
        }

        void update(float delta) {
            // Only accumulates time; prepare() derives the playback position from it instead of
            // advancing the state.
            elapsed += delta;
        }

        boolean prepare(int mapHeight, float x, float y, boolean flipped) {
            if (!entry.available() || action == null) {
                return false;
            }
            try {
                if (skeleton == null) {
                    // Скелет и состояние анимации создаются один раз при первом показе.
                    skeleton = new Skeleton(entry.resources.data);
                    state = new AnimationState(new AnimationStateData(entry.resources.data));
                    setTrack();
                }
                TrackEntry track = state.getTrack(0);
                // Position depends only on time since play(); elapsed 0.5 at time scale 2 lands
                // 1.0 into the animation, and looping is left to the track.
                track.setTrackTime(elapsed * track.getTimeScale());
                state.apply(skeleton);
                // solar-mask is drawn at its fixed scale, every other avatar at 1.
                if (SOLAR_MASK.equals(entry.avatar)) {
                    place(skeleton, mapHeight, x, y, flipped, SOLAR_MASK_SCALE);
                } else {
                    place(skeleton, mapHeight, x, y, flipped);
                }
                return true;
            } catch (RuntimeException ex) {
                disable(entry, ex);
                return false;
            }
        }

        private void setTrack() {
            // Новое действие начинается с позы покоя.
            skeleton.setupPose();
            state.clearTracks();
            TrackEntry track = state.setAnimation(0, animation, loop);
            float duration = action.durationSeconds();
            float animationTime = track.getAnimation().getDuration();
            // With fps and a duration the clip is stretched to fill the action exactly; a 1.2 s
            // animation over 0.6 s gives scale 2.0; otherwise the rate comes from timeScale() with
            // the skeleton fps.
            track.setTimeScale(action.fps() > 0f && duration > 0f
                    ? animationTime / duration : timeScale(action, entry.resources.fps));
        }

        /**
         * Output is written even when the result is false; false also covers a zero-width or
         * zero-height box.
         */
        boolean bounds(int mapHeight, float x, float y, boolean flipped, Rectangle output) {
            if (!prepare(mapHeight, x, y, flipped)) {
                return false;
            }
            try {
                skeleton.getBounds(boundsPosition, boundsSize, vertices);
                output.set(boundsPosition.x, boundsPosition.y, boundsSize.x, boundsSize.y);
                return boundsSize.x > 0f && boundsSize.y > 0f;
            } catch (RuntimeException ex) {
                disable(entry, ex);
                return false;
            }
        }

        boolean draw(Batch batch, int mapHeight, float x, float y, boolean flipped, float alpha) {
            if (!prepare(mapHeight, x, y, flipped)) {
                return false;
            }
            // Tints the skeleton with the batch colour and fades it; batch alpha 1 with alpha 0.5
            // draws at 0.5.
            skeleton.getColor().set(batch.getColor());
            skeleton.getColor().a *= alpha;
            return drawSkeleton(batch, skeleton, entry);
        }
    }
}
