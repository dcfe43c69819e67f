/*
 * Loads the Virgo spirit's Spine atlas and two skeletons through an AtlasWaitList and draws them
 * in battle. Figure stands in for a fighter's visual and plays idle or attack, and Target plays
 * the one-shot effect on each fighter that was hit. start, step and waiting drive loading. Until
 * resources() returns a loaded entry, Figure and Target skeletons stay null and nothing is drawn.
 * Static helpers pick which strikes and steps belong to Virgo, collect the hit targets after an
 * attack and place hit points. Every draw goes through one TwoColorPolygonBatch that pauses the
 * caller's batch, and the first rendering exception stops all later drawing.
 */
package ru.mibevex.ft.adapters.ui.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Physics;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.TwoColorPolygonBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.mibevex.ft.adapters.assets.SheetTextures;
import ru.mibevex.ft.boundary.platform.AssetSource;
import ru.mibevex.ft.domain.entity.BattleStrike;
import ru.mibevex.ft.domain.service.BattleStep;

/**
 * Spine-анимация Девы в бою: фигура кастера ({@code idle}/{@code attack}) и эффект
 * {@code effect} на целях удара. Оба скелета читаются из одного атласа в spine/spirit/virgo.
 */
final class BattleVirgo implements Disposable {

    /** Модель духа Девы. */
    static final int MODEL = 3;

    /**
     * Cache key and base file name: KEY.json, KEY-hit.json and KEY.atlas are read under PATH.
     */
    static final String KEY = "virgo";

    /** Папка ресурсов Девы. */
    static final String PATH = "spine/spirit/virgo/";

    /** Время первого удара в атаке Девы. */
    static final float FIRST_HIT_SECONDS = 1.50f;

    /** Опережение эффекта на цели относительно удара. */
    static final float EFFECT_IMPACT_SECONDS = 0.033333335f;

    /** Минимальная длина атаки Девы. */
    static final float ATTACK_SECONDS = 4.633333f;

    /**
     * Filled by the wait list with loaded Resources or an empty entry; resources() treats an entry
     * without a caster skeleton as not loaded.
     */
    private final Map<String, Resources> cache = new HashMap<>();
    private final AtlasWaitList<Resources> wait;
    private final SkeletonRenderer renderer = new SkeletonRenderer();
    /**
     * Active hit effects; update removes each once its delay plus effect duration has passed.
     */
    private final List<Target> targets = new ArrayList<>();
    private TwoColorPolygonBatch polygons;
    /**
     * Set by the first render exception; draw then returns at once.
     */
    private boolean renderFailed;

    BattleVirgo(AssetSource assets) {
        wait = new AtlasWaitList<>(cache, new Loader(assets));
        // The renderer is told the atlas textures are not premultiplied.
        renderer.setPremultipliedAlpha(false);
    }

    /** Удар, который рисуется Девой. */
    static boolean replaces(BattleStrike strike) {
        return strike.style() == 1
                && strike.starModelId() == MODEL;
    }

    /** Шаг, который рисуется Девой. */
    static boolean replaces(BattleStep step) {
        return !step.standIn() && step.spirit() == MODEL;
    }

    void start(boolean needed) {
        // Only the single KEY entry is requested, and only when needed; an empty list leaves
        // nothing to wait for.
        wait.start(needed ? Collections.singletonList(KEY) : Collections.<String>emptyList());
    }

    void step() { wait.step(); }

    boolean waiting() { return wait.waiting(); }
    int done() { return wait.done(); }
    int total() { return wait.total(); }

    int remaining() { return wait.remaining(); }

    void limitReached() { wait.limitReached(); }

    /** Фигура Девы заданной высоты. */
    Figure figure(float height) { return new Figure(height); }

    private Resources resources() {
        Resources loaded = cache.get(KEY);
        // null until the cache holds an entry with a caster skeleton.
        return loaded == null || loaded.caster == null ? null : loaded;
    }

    /**
     * Точки ударов в долях атаки: первый ставится на FIRST_HIT_SECONDS, остальные берутся
     * из таблицы и при нехватке места сжимаются пропорционально.
     */
    static float[] hitPoints(float[] table, float seconds) {
        // Example: table {0.2, 0.5, 0.4}, seconds 4.633333 → first point 1.5/4.633333 ≈ 0.3237;
        // the rest sum to 0.9 > 0.6763, so they scale by ≈0.7514 to 0.3757 and 0.3006. An empty
        // table gives only the first point.
        if (table.length == 0) return new float[] { FIRST_HIT_SECONDS / seconds };
        // Cloned so the caller's table keeps its first entry, which is overwritten here.
        float[] points = table.clone();
        points[0] = FIRST_HIT_SECONDS / seconds;
        float others = 0;
        for (int i = 1; i < points.length; i++) others += points[i];
        if (others > 1f - points[0]) {
            float scale = (1f - points[0]) / others;
            for (int i = 1; i < points.length; i++) points[i] *= scale;
        }
        return points;
    }

    /**
     * Попадания Девы после атаки с индексом {@code attackIndex}: шаги той же команды до
     * следующей атаки, отдыха или ухода духа, без уклонений и без повторов одной цели.
     */
    static List<BattleStep> targetsOf(List<BattleStep> steps, int attackIndex) {
        List<BattleStep> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        BattleStep attack = steps.get(attackIndex);
        // Anything but a Virgo ATTACK step at attackIndex yields an empty list.
        if (!replaces(attack) || attack.kind() != BattleStep.Kind.ATTACK) return result;
        for (int i = attackIndex + 1; i < steps.size(); i++) {
            BattleStep step = steps.get(i);
            // The scan stops at the next attack, rest or spirit leave, so hits of later attacks
            // are not counted.
            if (step.kind() == BattleStep.Kind.ATTACK || step.kind() == BattleStep.Kind.REST
                    || step.kind() == BattleStep.Kind.SPIRIT_LEAVE) break;
            if (step.kind() != BattleStep.Kind.HIT || !replaces(step) || step.evade()) continue;
            if (step.teamId() != attack.teamId()) continue;
            // Team and role form the key, so only the first hit on a target is kept: hits on 2:5,
            // 2:5, 2:7 give two steps.
            String key = step.targetTeamId() + ":" + step.targetRoleId();
            if (seen.add(key)) result.add(step);
        }
        return result;
    }

    /** Запускает эффект на цели к моменту первого удара с опережением EFFECT_IMPACT_SECONDS. */
    void playTarget(BattleFighterActor target, boolean fromRight, float delaySeconds, float height) {
        // The effect starts EFFECT_IMPACT_SECONDS earlier, never below zero: delay 1.5 becomes
        // about 1.4667, delay 0.02 becomes 0. A null target is ignored.
        if (target != null) targets.add(new Target(target, fromRight,
                Math.max(0, delaySeconds - EFFECT_IMPACT_SECONDS), height));
    }

    void update(float delta) {
        // Walks backwards so removing by index skips no entry.
        for (int i = targets.size() - 1; i >= 0; i--) {
            Target target = targets.get(i);
            target.elapsed += Math.max(0, delta);
            // On the frame the skeleton appears, resolve already set its track time to elapsed −
            // delay, so the pose is not advanced again.
            boolean springing = target.resolve();
            if (!springing && target.skeleton != null && target.elapsed >= target.delay)
                target.pose.update(delta);
            // duration() has a fixed fallback while resources are missing, so effects expire even
            // if loading never finishes.
            if (target.elapsed - target.delay >= target.duration()) targets.remove(i);
        }
    }

    void drawTargets(Batch batch, int mapHeight) {
        for (Target target : targets) {
            if (target.skeleton == null || target.elapsed < target.delay) continue;
            // The pose is applied on each draw because update only advances the animation state.
            target.pose.apply(target.skeleton);
            draw(batch, target.skeleton, mapHeight, target.actor.x(), target.actor.y(),
                    target.mirrored, target.scale, Physics.none);
        }
    }

    /** Убирает эффекты на целях. */
    void clear() {
        targets.clear();
    }

    private void draw(Batch batch, Skeleton skeleton, int mapHeight,
                      float x, float y, boolean mirrored, float scale, Physics physics) {
        if (renderFailed) return;
        if (polygons == null) polygons = new TwoColorPolygonBatch();
        // Mirroring flips the X scale; y becomes mapHeight − y, so y 100 on a 720 map draws at
        // 620.
        skeleton.setScale(mirrored ? -scale : scale, scale);
        skeleton.setPosition(x, mapHeight - y);
        // The skeleton takes the batch color, so tint and alpha of the caller's batch carry over.
        skeleton.getColor().set(batch.getColor());
        skeleton.updateWorldTransform(physics);
        // The caller's blend settings are saved here and set back in finally, so the batch leaves
        // with the blend it came in with.
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        int srcA = batch.getBlendSrcFuncAlpha();
        int dstA = batch.getBlendDstFuncAlpha();
        boolean drawing = batch.isDrawing();
        // The two batches cannot draw at once, so the caller's batch is ended and begun again only
        // if it was drawing.
        if (drawing) batch.end();
        polygons.setProjectionMatrix(batch.getProjectionMatrix());
        polygons.setTransformMatrix(batch.getTransformMatrix());
        polygons.begin();
        try {
            renderer.draw(polygons, skeleton);
        } catch (RuntimeException broken) {
            // Later frames skip rendering instead of failing the same way each frame.
            renderFailed = true;
            Gdx.app.error("battle", "Дева Spine не рисуется", broken);
        } finally {
            polygons.end();
            if (drawing) batch.begin();
            batch.setBlendFunctionSeparate(src, dst, srcA, dstA);
        }
    }

    @Override
    public void dispose() {
        clear();
        // Frees each cached atlas and the polygon batch; clear drops target effects first so none
        // refer to freed data.
        for (Resources resources : cache.values()) resources.dispose();
        cache.clear();
        if (polygons != null) polygons.dispose();
        polygons = null;
    }

    static final class Resources {
        final TextureAtlas atlas;
        final SkeletonData caster;
        final SkeletonData target;
        /**
         * Idle bounding height of the caster; Figure and Target scale by the requested height
         * divided by this.
         */
        final float height;

        Resources(TextureAtlas atlas, SkeletonData caster, SkeletonData target, float height) {
            this.atlas = atlas;
            this.caster = caster;
            this.target = target;
            this.height = height;
        }

        void dispose() {
            if (atlas != null) atlas.dispose();
        }
    }

    /**
     * Загрузчик Девы: один атлас на два скелета (кастер и эффект на цели). Описание атласа
     * читается заранее, чтобы проверять готовность каждой его страницы.
     */
    static final class Loader implements AtlasWaitList.Host<Resources> {
        private final AssetSource assets;
        private TextureAtlas.TextureAtlasData described;
        private boolean unreadable;

        Loader(AssetSource assets) { this.assets = assets; }

        @Override
        public boolean ready(String path) {
            // Requires both JSON files, the atlas file and each page texture; when the atlas
            // description cannot be read, only the JSON files decide, and load then throws.
            boolean json = assets.fileReady(PATH + KEY + ".json");
            boolean hit = assets.fileReady(PATH + KEY + "-hit.json");
            if (!assets.fileReady(PATH + KEY + ".atlas")) return false;
            TextureAtlas.TextureAtlasData data = describe();
            if (data == null) return json && hit;
            boolean pages = true;
            for (TextureAtlas.TextureAtlasData.Page page : data.getPages())
                pages &= assets.fileReady(page.textureFile.path());
            return json && hit && pages;
        }

        private TextureAtlas.TextureAtlasData describe() {
            // Parsed once and kept; after one failure unreadable stays set and null comes back
            // without another read.
            if (described == null && !unreadable) try {
                FileHandle file = Gdx.files.internal(PATH + KEY + ".atlas");
                if (!file.exists()) throw new IllegalStateException("нет атласа " + file.path());
                described = new TextureAtlas.TextureAtlasData(file, file.parent(), false);
            } catch (RuntimeException broken) {
                unreadable = true;
            }
            return described;
        }

        @Override
        public Resources load(String path) {
            TextureAtlas.TextureAtlasData data = describe();
            if (data == null) throw new IllegalStateException("нет атласа Девы " + PATH);
            TextureAtlas atlas = null;
            // Textures opened but not yet owned by an atlas; disposed one by one if loading fails.
            List<Texture> loose = new ArrayList<>();
            try {
                for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
                    page.texture = SheetTextures.open(page.textureFile.path());
                    loose.add(page.texture);
                }
                atlas = new TextureAtlas();
                atlas.load(data);
                // After atlas.load the atlas owns the page textures, so a later failure frees them
                // through atlas.dispose only.
                loose.clear();
                SkeletonData caster = new SkeletonJson(atlas)
                        .readSkeletonData(Gdx.files.internal(PATH + KEY + ".json"));
                SkeletonData target = new SkeletonJson(atlas)
                        .readSkeletonData(Gdx.files.internal(PATH + KEY + "-hit.json"));
                // The caster needs idle and attack and the target needs effect, or the entry is
                // rejected.
                for (String animation : new String[] { "idle", "attack" })
                    if (caster.findAnimation(animation) == null)
                        throw new IllegalStateException("у Девы нет " + animation);
                if (target.findAnimation("effect") == null)
                    throw new IllegalStateException("у удара Девы нет effect");
                // Height is measured on a caster at setup pose with idle applied; a zero or
                // negative height is rejected because it is the divisor for every scale.
                Skeleton skeleton = new Skeleton(caster);
                skeleton.setupPose();
                AnimationState state = new AnimationState(new AnimationStateData(caster));
                state.setAnimation(0, "idle", true);
                state.apply(skeleton);
                skeleton.updateWorldTransform(Physics.none);
                Vector2 offset = new Vector2();
                Vector2 size = new Vector2();
                skeleton.getBounds(offset, size, new FloatArray());
                if (size.y <= 0) throw new IllegalStateException("пустая геометрия Девы");
                Resources resources = new Resources(atlas, caster, target, size.y);
                // Cleared on success too, so no later call reuses page data whose textures now
                // belong to this atlas.
                described = null;
                return resources;
            } catch (Throwable failure) {
                if (atlas != null) atlas.dispose();
                for (Texture texture : loose) texture.dispose();
                described = null; // описание атласа перечитается при следующей попытке
                throw failure;
            }
        }

        @Override
        public Resources empty() { return new Resources(null, null, null, 0); }

        @Override
        public boolean isEmpty(Resources resources) { return resources.caster == null; }

        @Override
        public void dispose(Resources resources) { resources.dispose(); }

        @Override
        public void error(String message) { Gdx.app.error("battle", message); }
    }

    /** Эффект Девы на одной цели. */
    private final class Target {
        final BattleFighterActor actor;
        final boolean mirrored;
        final float delay;
        final float height;
        float elapsed;
        float scale;
        Skeleton skeleton;
        AnimationState pose;

        Target(BattleFighterActor actor, boolean mirrored, float delay, float height) {
            this.actor = actor;
            this.mirrored = mirrored;
            this.delay = delay;
            this.height = height;
        }

        /** Создаёт скелет эффекта, когда подошло время. true — скелет только что появился. */
        boolean resolve() {
            Resources resources = resources();
            // Nothing is built while resources are missing or the delay has not passed, or when
            // the skeleton already exists.
            if (skeleton != null || resources == null || elapsed < delay) return false;
            skeleton = new Skeleton(resources.target);
            skeleton.setupPose();
            // Example: requested height 120 over a resource height 240 gives scale 0.5.
            scale = height / resources.height;
            pose = new AnimationState(new AnimationStateData(resources.target));
            // If resources arrived late, the effect starts part way in: elapsed 2.0, delay 1.47 →
            // track time 0.53.
            pose.setAnimation(0, "effect", false).setTrackTime(Math.max(0, elapsed - delay));
            pose.apply(skeleton);
            return true;
        }

        float duration() {
            Resources resources = resources();
            return resources == null ? 1.6666666f : resources.target.findAnimation("effect").getDuration();
        }
    }

    /** Фигура Девы на месте бойца; проигрыванием управляет {@link BattleFighterActor}. */
    final class Figure implements BattleFighterActor.Visual {
        private final float height;
        private String animation = "idle";
        private float elapsed;
        /**
         * Length the attack track is stretched to.
         */
        private float seconds = ATTACK_SECONDS;
        private float scale;
        private Skeleton skeleton;
        private AnimationState pose;
        /**
         * Physics is reset on creation and after stand, until the next draw clears it.
         */
        private boolean resetPhysics = true;

        Figure(float height) { this.height = height; }

        /**
         * The attack is never shorter than ATTACK_SECONDS: a table length of 3.0 becomes 4.633333.
         */
        @Override public float attackSeconds(float tableSeconds) { return Math.max(ATTACK_SECONDS, tableSeconds); }

        @Override public float[] hitPoints(float[] tablePoints, float seconds) { return BattleVirgo.hitPoints(tablePoints, seconds); }

        @Override
        public void stand() {
            animation = "idle";
            elapsed = 0;
            resetPhysics = true;
            // Without a pose, the animation field is picked up by setTrack when resolve builds
            // one.
            if (pose != null) pose.setAnimation(0, animation, true);
        }

        @Override
        public void attack(float seconds) {
            animation = "attack";
            elapsed = 0;
            this.seconds = seconds;
            if (pose != null) setTrack();
        }

        private void setTrack() {
            AnimationState.TrackEntry entry = pose.setAnimation(0, animation, animation.equals("idle"));
            if (animation.equals("attack"))
                entry.setTimeScale(entry.getAnimation().getDuration() / seconds);
            entry.setTrackTime(elapsed * entry.getTimeScale());
        }

        private boolean resolve() {
            Resources resources = resources();
            if (skeleton != null || resources == null) return false;
            skeleton = new Skeleton(resources.caster);
            skeleton.setupPose();
            scale = height / resources.height;
            pose = new AnimationState(new AnimationStateData(resources.caster));
            setTrack();
            pose.apply(skeleton);
            skeleton.setScale(scale, scale);
            skeleton.updateWorldTransform(Physics.reset);
            return true;
        }

        @Override
        public void update(float delta) {
            float step = Math.max(0, delta);
            elapsed += step;
            // The attack falls back to looping idle once its seconds have passed.
            if (animation.equals("attack") && elapsed >= seconds) {
                animation = "idle";
                elapsed = 0;
                if (pose != null) pose.setAnimation(0, animation, true);
            }
            // On the frame the skeleton is first built, setTrack already placed the track at
            // elapsed, so the pose is not advanced twice.
            boolean first = resolve();
            if (pose == null) return;
            if (!first) pose.update(step);
            pose.apply(skeleton);
            skeleton.update(step);
            skeleton.updateWorldTransform(resetPhysics ? Physics.reset : Physics.update);
        }

        @Override
        public void draw(Batch batch, int mapHeight, float x, float y, boolean mirrored) {
            // Drawing can also build the skeleton if update has not yet done so.
            resolve();
            if (skeleton == null) return;
            BattleVirgo.this.draw(batch, skeleton, mapHeight, x, y, mirrored, scale,
                    resetPhysics ? Physics.reset : Physics.none);
            resetPhysics = false;
        }
    }

}
